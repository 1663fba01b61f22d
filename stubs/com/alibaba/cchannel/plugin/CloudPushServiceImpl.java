// Stand-in for Alibaba cloud channel's push service plugin, loaded by AlibabaSDK through BeanLoader.
// There is no channel server here: registering always succeeds.
package com.alibaba.cchannel.plugin;

import android.content.Context;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;

public class CloudPushServiceImpl implements CloudPushService {

    public static final CloudPushServiceImpl INSTANCE = new CloudPushServiceImpl();

    @Override
    public void register(Context context, RunnableCallbackAdapter<Void> callback) {
        callback.onSuccess(null);
    }
}
