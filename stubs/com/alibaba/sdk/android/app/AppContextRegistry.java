// Stand-in for Alibaba SDK's AppContextRegistry: one AppContext per plugin name.
package com.alibaba.sdk.android.app;

import java.util.HashMap;
import java.util.Map;

public enum AppContextRegistry {
    INSTANCE;

    private final Map<String, AppContext> contexts = new HashMap<String, AppContext>();

    public synchronized AppContext getAppContext(String pluginName) {
        AppContext context = contexts.get(pluginName);
        if (context == null) {
            context = new AppContext();
            contexts.put(pluginName, context);
        }
        return context;
    }
}
