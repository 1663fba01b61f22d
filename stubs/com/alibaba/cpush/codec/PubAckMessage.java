// Stand-in for the Alibaba push SDK's PubAckMessage (message type 4).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PubAckMessage extends Message {
    public PubAckMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
