// Stand-in for Alibaba SDK's ServiceRegistry: the services registered under their interfaces.
package com.alibaba.sdk.android.service.registry;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized void register(Class<?> serviceInterface, Object service) {
        services.put(serviceInterface, service);
    }

    // filter: no caller passes one
    public static synchronized Object getService(Class<?> serviceInterface, Map<String, String> filter) {
        return services.get(serviceInterface);
    }
}
