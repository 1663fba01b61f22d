package com.alibaba.cchannel.push.downloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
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
     * Keyed by url.hashCode(), so two URLs with equal hash codes share one entry and the later put
     * wins.
     */
    private final Map<Integer, String> pathCache = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Keys are held weakly, so an entry can drop once no caller still references that URL string,
     * and a later call gets a fresh lock.
     */
    private final Map<String, ReentrantLock> lockMap = new WeakHashMap<String, ReentrantLock>();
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
        return pathCache.get(url.hashCode());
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
        pathCache.put(url.hashCode(), url);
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
