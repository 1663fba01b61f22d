// Stand-in for the Alibaba push SDK's PushClient: holds the connection flag, listener and session key,
// and, as naga's socket would, hands its PushHandler the connection events and each packet it reads
// from a plain socket (framed by MessageHeader: [type][2-byte body length][body]).
package com.alibaba.cpush.client.handler;

import com.alibaba.cpush.codec.MessageHeader;
import com.alibaba.cpush.codec.support.DynamicByteBuffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushClient {
    final AtomicBoolean connected = new AtomicBoolean();
    PushListener listener;
    /** AES key of the session, for symmetrical bodies */
    byte[] symmetricKey;
    private final PushHandler handler = new PushHandler(this);

    public PushClient(PushListener listener) {
        this.listener = listener;
    }

    /** connects on a background thread, then reads packets until the connection breaks */
    public void connect(final String host, final int port, final int timeoutMillis) {
        Thread reader = new Thread(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), timeoutMillis);
                socket.setSoTimeout(timeoutMillis);
                handler.a();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] packet = new byte[MessageHeader.SIZE];
                    in.readFully(packet);
                    int length = new MessageHeader(new DynamicByteBuffer(packet)).length;
                    packet = Arrays.copyOf(packet, MessageHeader.SIZE + length);
                    in.readFully(packet, MessageHeader.SIZE, length);
                    handler.a(packet);
                }
            } catch (IOException e) {
                handler.a(e);
            }
        }, "push-client");
        reader.setDaemon(true);
        reader.start();
    }
}
