/*
 * Holds the skin directory path. It stays null until initSkinDir creates files/skin and records
 * its absolute path with a trailing slash, so a bare file name can be appended.
 */
package com.ixralin.std.theme.util;

import android.content.Context;

import java.io.File;

/**
 * 皮肤常量
 */
public class Constant {
	/**
	 * 皮肤目录（以 / 结尾）
	 */
	public static String SKIN_DIR;

	/**
	 * 设置并创建皮肤目录 files/skin/
	 */
	public static void initSkinDir(Context context) {
		File dir = new File(context.getFilesDir(), "skin");
		dir.mkdirs();
		SKIN_DIR = dir.getAbsolutePath() + "/";
	}
}
