// Stand-in for the Alibaba push SDK's PushClient listener: what PushHandler reports to the app.
package com.alibaba.cpush.client.handler;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.ConnAckMessage;
import com.alibaba.cpush.codec.PingRespMessage;
import com.alibaba.cpush.codec.PubRecMessage;
import com.alibaba.cpush.codec.PubRelMessage;
import com.alibaba.cpush.codec.PublishMessage;
import com.alibaba.cpush.codec.SubAckMessage;
import com.alibaba.cpush.codec.Type15Message;
import com.alibaba.cpush.codec.Type16Message;
import com.alibaba.cpush.codec.Type18Message;
import com.alibaba.cpush.codec.UnsubAckMessage;

public interface PushListener {
    void onConnected();

    void onMessage(ConnAckMessage message);

    void onMessage(PingRespMessage message);

    void onMessage(SubAckMessage message);

    void onMessage(UnsubAckMessage message);

    void onMessage(PubRelMessage message);

    void onMessage(Type16Message message);

    void onMessage(PublishMessage message);

    void onMessage(Type18Message message);

    void onMessage(Type15Message message);

    void onMessage(PubRecMessage message);

    void onInvalidPacket(InvalidDataPacket e);

    void onConnectFailed(Exception e);

    void onTimeout();

    void onError(Exception e);
}
