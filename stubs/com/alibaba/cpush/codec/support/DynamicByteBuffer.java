// Stand-in for the Alibaba push SDK's DynamicByteBuffer: reads a packet's bytes in order.
package com.alibaba.cpush.codec.support;

import java.util.Arrays;

public final class DynamicByteBuffer {
    private final byte[] data;
    private int position;

    public DynamicByteBuffer(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    public int readUnsignedShort() {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    public byte[] readBytes(int count) {
        byte[] bytes = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return bytes;
    }

    public int remaining() {
        return data.length - position;
    }
}
