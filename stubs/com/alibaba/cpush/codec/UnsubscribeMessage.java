// Stand-in for the Alibaba push SDK's UnsubscribeMessage (message type 10).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class UnsubscribeMessage extends Message {
    public UnsubscribeMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
