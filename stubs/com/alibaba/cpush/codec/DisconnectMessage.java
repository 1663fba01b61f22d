// Stand-in for the Alibaba push SDK's DisconnectMessage (message type 14).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class DisconnectMessage extends Message {
    public DisconnectMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
