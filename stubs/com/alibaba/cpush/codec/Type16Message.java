// Stand-in for the Alibaba push SDK's Type16Message (message type 16, payload under the session key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class Type16Message extends Message {
    public Type16Message(MessageHeader header) {
        super(header, EncryptType.symmetrical);
    }
}
