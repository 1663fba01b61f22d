// Stand-in for the Alibaba push SDK's ConnAckMessage (message type 2: carries the session key under the client's public key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class ConnAckMessage extends Message {
    public ConnAckMessage(MessageHeader header) {
        super(header, EncryptType.asymmetrical);
    }
}
