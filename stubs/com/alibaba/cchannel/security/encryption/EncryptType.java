// Stand-in for the Alibaba push SDK's EncryptType: how a message's body is carried.
package com.alibaba.cchannel.security.encryption;

public enum EncryptType {
    plain, symmetrical, asymmetrical
}
