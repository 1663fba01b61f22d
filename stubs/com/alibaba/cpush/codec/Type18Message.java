// Stand-in for the Alibaba push SDK's Type18Message (message type 18, payload under the session key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class Type18Message extends Message {
    public Type18Message(MessageHeader header) {
        super(header, EncryptType.symmetrical);
    }
}
