// Stand-in for Alibaba's mobile SDK entry (OneSDK): its init loads the cloud channel services
// through BeanLoader into the ServiceRegistry, and getService reads them back.
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.bean.BeanLoader;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.service.registry.ServiceRegistry;

public class AlibabaSDK {

    private static final String[][] SERVICES = {
            {"com.alibaba.cchannel.plugin.CloudPushService", "com.alibaba.cchannel.plugin.CloudPushServiceImpl"},
            {"com.alibaba.cchannel.rpc.plugin.RpcService", "com.alibaba.cchannel.rpc.plugin.RpcServiceImpl"}};

    public static void asyncInit(Context context, InitResultCallback callback) {
        for (String[] service : SERVICES) {
            ResultCode result = BeanLoader.loadBean("cloudchannel", service[0], service[1], null);
            if (result.code != ResultCode.SUCCESS.code) {
                callback.onFailure(result.code, result.message);
                return;
            }
        }
        callback.onSuccess();
    }

    public static <T> T getService(Class<T> serviceInterface) {
        return serviceInterface.cast(ServiceRegistry.getService(serviceInterface, null));
    }
}
