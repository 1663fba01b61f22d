// Stand-in for the Alibaba push SDK's PubRecMessage (message type 5).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PubRecMessage extends Message {
    public PubRecMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
