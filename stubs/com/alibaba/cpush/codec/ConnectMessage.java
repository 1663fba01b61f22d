// Stand-in for the Alibaba push SDK's ConnectMessage (message type 1, sent by the client with its public key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class ConnectMessage extends Message {
    public ConnectMessage(MessageHeader header) {
        super(header, EncryptType.plain);
    }
}
