// Stand-in for the Alibaba push SDK's SubscribeMessage (message type 8).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class SubscribeMessage extends Message {
    public SubscribeMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
