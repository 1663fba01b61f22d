// Stand-in for the Alibaba push SDK's ExecutorFactory: a fixed pool whose threads have the given priority.
package com.alibaba.cchannel.push.downloader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ExecutorFactory {
    private ExecutorFactory() {
    }

    static Executor createExecutor(int size, final int priority) {
        return Executors.newFixedThreadPool(size, r -> {
            Thread t = new Thread(r, "download");
            t.setPriority(priority);
            t.setDaemon(true);
            return t;
        });
    }
}
