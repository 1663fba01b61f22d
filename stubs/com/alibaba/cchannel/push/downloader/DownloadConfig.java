// Stand-in for the Alibaba push SDK's DownloadConfig: what DownloadManager and DownloadTask read.
package com.alibaba.cchannel.push.downloader;

import java.util.concurrent.Executor;

public final class DownloadConfig {
    final FileCache fileCache;
    /** null: DownloadTask makes one with ExecutorFactory */
    Executor downloadExecutor;
    Executor cacheExecutor;
    int threadPoolSize = 3;
    int threadPriority = Thread.NORM_PRIORITY;

    public DownloadConfig(FileCache fileCache) {
        this.fileCache = fileCache;
    }
}
