// Stand-in for Alibaba SDK's AppContext: a plugin's context, through which its services are registered.
package com.alibaba.sdk.android.app;

import com.alibaba.sdk.android.service.registry.ServiceRegistry;

import java.util.Map;

public class AppContext {

    public void registerService(Class<?>[] serviceInterfaces, Object service, Map<String, String> data) {
        for (Class<?> serviceInterface : serviceInterfaces) {
            ServiceRegistry.register(serviceInterface, service);
        }
    }
}
