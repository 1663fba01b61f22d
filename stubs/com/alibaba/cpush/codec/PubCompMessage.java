// Stand-in for the Alibaba push SDK's PubCompMessage (message type 7).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PubCompMessage extends Message {
    public PubCompMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
