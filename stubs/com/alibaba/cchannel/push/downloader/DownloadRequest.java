// Stand-in for the Alibaba push SDK's DownloadRequest: fetches its URL into the manager's file cache,
// holding the manager's lock for that URL, and records the URL's path once the file is complete.
package com.alibaba.cchannel.push.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRequest implements Runnable {
    final DownloadManager downloader;
    final String url;

    public DownloadRequest(DownloadManager downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public void run() {
        ReentrantLock lock = downloader.getLock(url);
        lock.lock();
        try {
            File file = downloader.config.fileCache.getFile(url);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                File part = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            downloader.putPath(url);
        } catch (IOException e) {
            // left undownloaded: getPath(url) stays null
        } finally {
            lock.unlock();
        }
    }
}
