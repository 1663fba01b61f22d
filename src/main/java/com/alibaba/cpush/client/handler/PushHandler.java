/*
 * Turns raw byte buffers into protocol messages and hands them to the client's listener. It reads
 * a header, builds a message object from the header's type number, and decodes the body in one of
 * three ways set by the message's encryption type. The shared client's connected flag is set true
 * in the no-argument a(), and on ConnAck and PingResp. It is set false in a(Exception), which also
 * sends the error to the listener according to its exception class. InvalidDataPacket failures go
 * to the listener instead of leaving the method.
 */
package com.alibaba.cpush.client.handler;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.ConnAckMessage;
import com.alibaba.cpush.codec.ConnectMessage;
import com.alibaba.cpush.codec.DisconnectMessage;
import com.alibaba.cpush.codec.Message;
import com.alibaba.cpush.codec.MessageHeader;
import com.alibaba.cpush.codec.PingReqMessage;
import com.alibaba.cpush.codec.PingRespMessage;
import com.alibaba.cpush.codec.PubAckMessage;
import com.alibaba.cpush.codec.PubCompMessage;
import com.alibaba.cpush.codec.PubRecMessage;
import com.alibaba.cpush.codec.PubRelMessage;
import com.alibaba.cpush.codec.PublishMessage;
import com.alibaba.cpush.codec.SubAckMessage;
import com.alibaba.cpush.codec.SubscribeMessage;
import com.alibaba.cpush.codec.Type15Message;
import com.alibaba.cpush.codec.Type16Message;
import com.alibaba.cpush.codec.Type17Message;
import com.alibaba.cpush.codec.Type18Message;
import com.alibaba.cpush.codec.UnsubAckMessage;
import com.alibaba.cpush.codec.UnsubscribeMessage;
import com.alibaba.cpush.codec.crypto.PacketDecryptor;
import com.alibaba.cpush.codec.support.DynamicByteBuffer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import naga.n;

final class PushHandler extends n {
    /**
     * Shared client state: this handler reads its listener and symmetricKey and writes its
     * connected flag.
     */
    final PushClient client;

    PushHandler(PushClient client) {
        this.client = client;
    }

    @Override
    public final void a() {
        // The flag is set before the listener runs, so a listener that checks connected inside
        // onConnected already sees true.
        this.client.connected.set(true);

        // With no listener set, only the flag changes.
        if (client.listener != null) {
            client.listener.onConnected();
        }
    }

    @Override
    public final void a(byte[] buffer) {
        DynamicByteBuffer bb = new DynamicByteBuffer(buffer);

        // 解析成消息
        Message mesage;
        try {
            // The header is read from the front of the buffer. Its messageType picks the concrete
            // class below, and the header is also passed to the decryptor.
            MessageHeader header = new MessageHeader(bb);
            mesage = null;
            // Each type number from 1 to 18 maps to one class; for example, 13 builds a
            // PingRespMessage. Any other value leaves the message null, which is reported below as
            // an InvalidDataPacket with reason unknown_messageType.
            switch (header.messageType) {
                case 1:
                    mesage = new ConnectMessage(header);
                    break;
                case 2:
                    mesage = new ConnAckMessage(header);
                    break;
                case 3:
                    mesage = new PublishMessage(header);
                    break;
                case 4:
                    mesage = new PubAckMessage(header);
                    break;
                case 5:
                    mesage = new PubRecMessage(header);
                    break;
                case 6:
                    mesage = new PubRelMessage(header);
                    break;
                case 7:
                    mesage = new PubCompMessage(header);
                    break;
                case 8:
                    mesage = new SubscribeMessage(header);
                    break;
                case 9:
                    mesage = new SubAckMessage(header);
                    break;
                case 10:
                    mesage = new UnsubscribeMessage(header);
                    break;
                case 11:
                    mesage = new UnsubAckMessage(header);
                    break;
                case 12:
                    mesage = new PingReqMessage(header);
                    break;
                case 13:
                    mesage = new PingRespMessage(header);
                    break;
                case 14:
                    mesage = new DisconnectMessage(header);
                    break;
                case 15:
                    mesage = new Type15Message(header);
                    break;
                case 16:
                    mesage = new Type16Message(header);
                    break;
                case 17:
                    mesage = new Type17Message(header);
                    break;
                case 18:
                    mesage = new Type18Message(header);
                    break;
            }
            if (mesage != null) {
                // The message object, not the header, decides how the remaining bytes are decoded.
                // Asymmetrical goes through PacketDecryptor without a key, symmetrical uses the
                // client's symmetricKey, and any other value decodes the buffer unchanged.
                EncryptType encryptType = mesage.getEncryptType();
                if (encryptType == EncryptType.asymmetrical) {
                    mesage.decode(PacketDecryptor.decrypt(header, bb));
                } else if (encryptType == EncryptType.symmetrical) {
                    mesage.decode(PacketDecryptor.decrypt(header, bb, client.symmetricKey));
                } else {
                    mesage.decode(bb);
                }
            } else {
                throw new InvalidDataPacket("unknown_messageType");
            }

            // The first matching instanceof branch wins, so the order of these checks decides
            // which listener overload receives a message. A message matching none of them is
            // decoded and then not passed on. ConnAck and PingResp also set connected to true
            // before the callback.
            if (client.listener != null) {
                if (mesage instanceof ConnAckMessage) {
                    client.connected.set(true);
                    client.listener.onMessage((ConnAckMessage) mesage);
                } else if (mesage instanceof PingRespMessage) {
                    client.connected.set(true);
                    client.listener.onMessage((PingRespMessage) mesage);
                } else if (mesage instanceof SubAckMessage) {
                    client.listener.onMessage((SubAckMessage) mesage);
                } else if (mesage instanceof UnsubAckMessage) {
                    client.listener.onMessage((UnsubAckMessage) mesage);
                } else if (mesage instanceof PubRelMessage) {
                    client.listener.onMessage((PubRelMessage) mesage);
                } else if (mesage instanceof Type16Message) {
                    client.listener.onMessage((Type16Message) mesage);
                } else if (mesage instanceof PublishMessage) {
                    client.listener.onMessage((PublishMessage) mesage);
                } else if (mesage instanceof Type18Message) {
                    client.listener.onMessage((Type18Message) mesage);
                } else if (mesage instanceof Type15Message) {
                    client.listener.onMessage((Type15Message) mesage);
                } else if (mesage instanceof PubRecMessage) {
                    client.listener.onMessage((PubRecMessage) mesage);
                }
            }
        } catch (InvalidDataPacket e) {
            if (client.listener != null) {
                client.listener.onInvalidPacket(e);
            }
        }
    }

    /**
     * Does nothing: the connected flag and the listener are left unchanged.
     */
    @Override
    public final void b() {
    }

    @Override
    public final void a(Exception ex) {
        // The flag drops to false for every exception before the listener is told. The listener
        // then gets one callback chosen by class: ConnectException goes to onConnectFailed,
        // SocketTimeoutException to onTimeout without the exception, and anything else to onError.
        this.client.connected.set(false);

        if (client.listener != null) {
            if (ex instanceof ConnectException) {
                client.listener.onConnectFailed(ex);
            } else if (ex instanceof SocketTimeoutException) {
                client.listener.onTimeout();
            } else {
                client.listener.onError(ex);
            }
        }
    }
}
