// Stand-in for Alibaba cloud channel's CloudPushService: registers the app on the push channel.
package com.alibaba.cchannel.plugin;

import android.content.Context;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;

public interface CloudPushService {

    void register(Context context, RunnableCallbackAdapter<Void> callback);
}
