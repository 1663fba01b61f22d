package com.alibaba.cchannel.push.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests DownloadManager against a local HTTP server and with capturing executors. The first test
 * checks that a submitted request ends up in the FileCache and is recorded by URL. The second
 * checks that DownloadTask routes a request by whether its file is already cached. The third
 * checks that the manager keeps one path entry and one lock object per URL.
 */
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void submittedRequestDownloadsItsUrlIntoTheFileCache() throws Exception {
        byte[] body = "theme-zip".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/theme.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DownloadConfig config = new DownloadConfig(new FileCache(dir.getRoot()));
            DownloadManager manager = new DownloadManager(config);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/theme.zip";

            manager.submit(new DownloadRequest(manager, url));
            // The download runs on another thread, so the test polls every 5 ms for up to 5
            // seconds until the path is recorded.
            long end = System.currentTimeMillis() + 5000;
            while (manager.getPath(url) == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }

            // The recorded path is the URL itself, and the cached file holds exactly the served
            // bytes.
            assertEquals(url, manager.getPath(url));
            assertArrayEquals(body, Files.readAllBytes(config.fileCache.getFile(url).toPath()));
            // no executors in the config: both were made by ExecutorFactory
            assertNotNull(manager.downloadExecutor);
            assertNotNull(manager.cacheExecutor);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cachedFileRunsOnCacheExecutorOtherwiseOnDownloadExecutor() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        List<Runnable> cached = new ArrayList<>();
        DownloadConfig config = new DownloadConfig(new FileCache(dir.getRoot()));
        // Method references used as executors only collect the submitted runnables, so nothing
        // runs and the lists show where each request was sent.
        config.downloadExecutor = downloads::add;
        config.cacheExecutor = cached::add;
        DownloadManager manager = new DownloadManager(config);
        DownloadRequest fresh = new DownloadRequest(manager, "http://push-host.example/a.png");
        DownloadRequest known = new DownloadRequest(manager, "http://push-host.example/b.png");
        File file = config.fileCache.getFile(known.url);
        // Writing a one-byte file at the cache location of known makes it count as cached before
        // the tasks run.
        Files.write(file.toPath(), new byte[] {1});

        new DownloadTask(manager, fresh).run();
        new DownloadTask(manager, known).run();

        // The executors receive the request objects themselves: fresh goes to the download
        // executor and known to the cache executor.
        assertEquals(List.of(fresh), downloads);
        assertEquals(List.of(known), cached);
    }

    @Test
    public void keepsOnePathAndOneLockPerUrl() {
        DownloadManager manager = new DownloadManager(new DownloadConfig(new FileCache(dir.getRoot())));
        String a = "http://push-host.example/a.png";
        String b = "http://push-host.example/b.png";

        manager.putPath(a);

        assertEquals(a, manager.getPath(a));
        assertNull(manager.getPath(b));
        // getLock returns the same object for repeated calls with one URL and different objects
        // for different URLs.
        assertSame(manager.getLock(a), manager.getLock(a));
        assertNotSame(manager.getLock(a), manager.getLock(b));
    }
}
