// Stand-in for the Alibaba push SDK's UnsubAckMessage (message type 11).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class UnsubAckMessage extends Message {
    public UnsubAckMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
