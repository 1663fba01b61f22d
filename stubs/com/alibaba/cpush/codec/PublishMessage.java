// Stand-in for the Alibaba push SDK's PublishMessage (message type 3: a push payload under the session key).
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;

public class PublishMessage extends Message {
    public PublishMessage(MessageHeader header) {
        super(header, EncryptType.symmetrical);
    }
}
