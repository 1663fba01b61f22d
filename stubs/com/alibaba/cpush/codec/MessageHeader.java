// Stand-in for the Alibaba push SDK's MessageHeader. Wire form of a packet here:
// [message type: 1 byte][body length: 2 bytes, big-endian][body].
package com.alibaba.cpush.codec;

import com.alibaba.cpush.codec.support.DynamicByteBuffer;

public final class MessageHeader {
    public static final int SIZE = 3;
    public final int messageType;
    /** bytes of the body as sent (encrypted if the message is) */
    public final int length;

    public MessageHeader(DynamicByteBuffer buffer) {
        this.messageType = buffer.readUnsignedByte();
        this.length = buffer.readUnsignedShort();
    }
}
