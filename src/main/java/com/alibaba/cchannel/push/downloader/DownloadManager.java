package com.alibaba.cchannel.push.downloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands each request to a task that picks the cache or the download executor, and keeps per-URL
 * paths and locks.
 */
public final class DownloadManager {
    /**
     * Keyed by the URL itself, so URLs with equal hash codes keep their own entries.
     */
    private final Map<String, String> pathCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * One lock per URL for the manager's lifetime, so equal URLs always share the same lock.
     */
    private final Map<String, ReentrantLock> lockMap = new HashMap<String, ReentrantLock>();
    final DownloadConfig config;
    Executor downloadExecutor;
    Executor cacheExecutor;
    private ExecutorService threadPool;

    DownloadManager(DownloadConfig config) {
        this.config = config;
        this.downloadExecutor = config.downloadExecutor;
        this.cacheExecutor = config.cacheExecutor;
        this.threadPool = Executors.newCachedThreadPool();
    }

    /**
     * 创建线程池
     */
    final Executor newExecutor() {
        return ExecutorFactory.createExecutor(config.threadPoolSize, config.threadPriority);
    }

    /**
     * 获取缓存路径
     */
    final String getPath(String url) {
        return pathCache.get(url);
    }

    /**
     * 下载
     */
    final void submit(DownloadRequest runnable) {
        threadPool.execute(new DownloadTask(this, runnable));
    }

    /**
     * 保存路径
     */
    final void putPath(String url) {
        // The value stored is the URL itself; getPath hands back that string.
        pathCache.put(url, url);
    }

    /**
     * 获取同步锁
     */
    final synchronized ReentrantLock getLock(String url) {
        ReentrantLock lock = lockMap.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            lockMap.put(url, lock);
        }
        return lock;
    }
}
