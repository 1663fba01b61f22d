// Stand-in for the Alibaba push SDK's PingRespMessage (message type 13).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PingRespMessage extends Message {
    public PingRespMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
