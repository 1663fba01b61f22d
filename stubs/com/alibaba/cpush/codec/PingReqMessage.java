// Stand-in for the Alibaba push SDK's PingReqMessage (message type 12).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PingReqMessage extends Message {
    public PingReqMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
