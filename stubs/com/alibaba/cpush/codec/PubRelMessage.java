// Stand-in for the Alibaba push SDK's PubRelMessage (message type 6).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PubRelMessage extends Message {
    public PubRelMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
