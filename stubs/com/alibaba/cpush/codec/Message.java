// Stand-in for the Alibaba push SDK's Message: the base of the packet types; it keeps the decoded body.
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cpush.codec.support.DynamicByteBuffer;

public abstract class Message {
    public final MessageHeader header;
    private final EncryptType encryptType;
    private byte[] body;

    protected Message(MessageHeader header, EncryptType encryptType) {
        this.header = header;
        this.encryptType = encryptType;
    }

    public EncryptType getEncryptType() {
        return encryptType;
    }

    /** takes the rest of the (already decrypted) buffer as the body */
    public void decode(DynamicByteBuffer buffer) {
        body = buffer.readBytes(buffer.remaining());
    }

    public byte[] getBody() {
        return body;
    }
}
