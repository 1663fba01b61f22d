// Stand-in for the Alibaba push SDK's file cache: one file per URL under a folder.
package com.alibaba.cchannel.push.downloader;

import java.io.File;

public final class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    public File getFile(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
