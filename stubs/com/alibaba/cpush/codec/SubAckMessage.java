// Stand-in for the Alibaba push SDK's SubAckMessage (message type 9).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class SubAckMessage extends Message {
    public SubAckMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
