/*
 * Provides one shared cache object rooted at cache/ACache. get() creates that directory and
 * replaces the instance whenever the given context resolves to a different cache directory.
 */
package com.ixralin.std.util;

import android.content.Context;

import java.io.File;

/**
 * 出入参缓存：应用缓存目录下的文件缓存
 */
public class ACache {
	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 取得缓存（目录 cache/ACache）
	 */
	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		if (instance == null || !instance.cacheDir.equals(dir)) {
			dir.mkdirs();
			instance = new ACache(dir);
		}
		return instance;
	}
}
