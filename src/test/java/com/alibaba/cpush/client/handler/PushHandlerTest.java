package com.alibaba.cpush.client.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.ConnAckMessage;
import com.alibaba.cpush.codec.Message;
import com.alibaba.cpush.codec.PingRespMessage;
import com.alibaba.cpush.codec.PubRecMessage;
import com.alibaba.cpush.codec.PubRelMessage;
import com.alibaba.cpush.codec.PublishMessage;
import com.alibaba.cpush.codec.SubAckMessage;
import com.alibaba.cpush.codec.Type15Message;
import com.alibaba.cpush.codec.Type16Message;
import com.alibaba.cpush.codec.Type18Message;
import com.alibaba.cpush.codec.UnsubAckMessage;
import com.alibaba.cpush.codec.crypto.PacketDecryptor;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Tests PushHandler decoding and PushClient connection events. A listener records every callback
 * in a blocking queue, so each test can check the events in order. The first test feeds framed
 * packets straight to handler.a. The second drives client.connect against local server sockets to
 * cover connect, peer close, read timeout and refused connection.
 */
public class PushHandlerTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final PushClient client = new PushClient(new PushListener() {
        public void onConnected() { events.add("connected"); }
        public void onMessage(ConnAckMessage m) { events.add(m); }
        public void onMessage(PingRespMessage m) { events.add(m); }
        public void onMessage(SubAckMessage m) { events.add(m); }
        public void onMessage(UnsubAckMessage m) { events.add(m); }
        public void onMessage(PubRelMessage m) { events.add(m); }
        public void onMessage(Type16Message m) { events.add(m); }
        public void onMessage(PublishMessage m) { events.add(m); }
        public void onMessage(Type18Message m) { events.add(m); }
        public void onMessage(Type15Message m) { events.add(m); }
        public void onMessage(PubRecMessage m) { events.add(m); }
        public void onInvalidPacket(InvalidDataPacket e) { events.add(e); }
        public void onConnectFailed(Exception e) { events.add(e); }
        public void onTimeout() { events.add("timeout"); }
        public void onError(Exception e) { events.add(e); }
    });

    /**
     * Frames a packet as one type byte, a two-byte big-endian body length and the body. A 300-byte
     * body gives length bytes 1 and 44, since 1 * 256 + 44 = 300. Lengths above 65535 do not fit.
     */
    private static byte[] packet(int type, byte[] body) {
        byte[] p = new byte[3 + body.length];
        p[0] = (byte) type;
        p[1] = (byte) (body.length >> 8);
        p[2] = (byte) body.length;
        System.arraycopy(body, 0, p, 3, body.length);
        return p;
    }

    private Object next() throws InterruptedException {
        // Returns null if no event arrives within 5 seconds, which makes the following assertion
        // fail.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void packetsAreDecodedByTypeAndReachTheListener() throws Exception {
        PushHandler handler = new PushHandler(client);
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = new byte[16];
        // The connect-ack body is the AES key encrypted with the public key from PacketDecryptor,
        // so the handler has to decrypt it to report the key.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, PacketDecryptor.getPublicKey());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The publish body carries the AES-CBC ciphertext after 16 leading bytes.
        byte[] sealed = aes.doFinal("hello".getBytes(StandardCharsets.UTF_8));
        byte[] publish = new byte[16 + sealed.length];
        System.arraycopy(sealed, 0, publish, 16, sealed.length);

        // Type 9 with body {7} is expected as a SubAckMessage, type 2 as a ConnAckMessage, type 3
        // as a PublishMessage and type 19 as an invalid packet.
        handler.a(packet(9, new byte[] {7}));
        handler.a(packet(2, rsa.doFinal(key)));
        // The symmetric key is set on the client before the publish packet is fed, since
        // decrypting that body needs it.
        client.symmetricKey = key;
        handler.a(packet(3, publish));
        handler.a(packet(19, new byte[0]));

        // remove() rather than next() relies on a() calling the listener before it returns, so the
        // four events are already queued in feed order.
        Message subAck = (Message) events.remove();
        assertTrue(subAck instanceof SubAckMessage);
        assertArrayEquals(new byte[] {7}, subAck.getBody());
        assertArrayEquals(key, ((ConnAckMessage) events.remove()).getBody());
        // Handling the connect-ack also marks the client as connected.
        assertTrue(client.connected.get());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), ((PublishMessage) events.remove()).getBody());
        assertEquals("unknown_messageType", ((InvalidDataPacket) events.remove()).getMessage());
    }

    @Test
    public void connectionEventsFollowTheSocket() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // A backlog of 1 on the loopback address is enough because only one client connects at a
        // time.
        try (ServerSocket server = new ServerSocket(0, 1, local)) {
            client.connect("127.0.0.1", server.getLocalPort(), 2000);
            Socket peer = server.accept();
            assertEquals("connected", next());
            assertTrue(client.connected.get());
            peer.close();
            // Closing the peer ends the stream: the client reports an EOFException and clears
            // connected.
            assertTrue(next() instanceof EOFException);
            assertFalse(client.connected.get());

            // The third argument of 200 ms acts as a read timeout here: the silent peer sends
            // nothing, so "connected" is followed by "timeout".
            client.connect("127.0.0.1", server.getLocalPort(), 200);
            try (Socket peerSilent = server.accept()) {
                assertEquals("connected", next());
                assertEquals("timeout", next());
            }
        }
        int closedPort;
        // Opening and closing a server socket leaves a port with nothing listening, so the next
        // connect is refused.
        try (ServerSocket gone = new ServerSocket(0, 1, local)) {
            closedPort = gone.getLocalPort();
        }
        client.connect("127.0.0.1", closedPort, 2000);
        // A refused connection arrives through onConnectFailed as a ConnectException, and
        // connected stays false.
        assertTrue(next() instanceof ConnectException);
        assertFalse(client.connected.get());
    }
}
