/*
 * Routes one download request to one of two executors. If the file cache already has a file for
 * the request's URL, the request runs on the cache executor; otherwise it runs on the download
 * executor. Executors left null by the config are created on first use.
 */
package com.alibaba.cchannel.push.downloader;

final class DownloadTask implements Runnable {
    final DownloadManager downloader;
    final DownloadRequest request;

    DownloadTask(DownloadManager downloader, DownloadRequest request) {
        this.downloader = downloader;
        this.request = request;
    }

    @Override
    public final void run() {
        // 缓存已存在
        boolean cached = downloader.config.fileCache.getFile(request.url).exists();

        // 默认线程池
        synchronized (downloader) {
            // Locking on the manager means concurrent tasks create each executor at most once.
            if (downloader.downloadExecutor == null) {
                downloader.downloadExecutor = downloader.newExecutor();
            }

            if (downloader.cacheExecutor == null) {
                downloader.cacheExecutor = downloader.newExecutor();
            }
        }

        if (cached) {
            downloader.cacheExecutor.execute(request);
        } else {
            downloader.downloadExecutor.execute(request);
        }
    }
}
