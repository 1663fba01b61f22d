// Stand-in for the Alibaba push SDK's Type15Message (message type 15, payload under the session key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class Type15Message extends Message {
    public Type15Message(MessageHeader header) {
        super(header, EncryptType.symmetrical);
    }
}
