// Stand-in for the Alibaba push SDK's Type17Message (message type 17, payload under the session key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class Type17Message extends Message {
    public Type17Message(MessageHeader header) {
        super(header, EncryptType.symmetrical);
    }
}
