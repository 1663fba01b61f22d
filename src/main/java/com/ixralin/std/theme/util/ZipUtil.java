/*
 * Saves a skin package stream to a file, then extracts each entry into a directory. The input
 * stream is closed even if saving fails, and the ZipFile is closed after extraction or on the
 * first error.
 */
package com.ixralin.std.theme.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 皮肤包解压
 */
public class ZipUtil {

	/**
	 * 把压缩包流存为 zipPath，再解压到 outDir
	 * 
	 * @param in
	 *            压缩包输入流
	 * @param zipPath
	 *            压缩包保存路径
	 * @param outDir
	 *            解压目录
	 */
	public static void unZip(InputStream in, String zipPath, String outDir)
			throws IOException {
		File zip = new File(zipPath);
		zip.getParentFile().mkdirs();
		try {
			copy(in, new FileOutputStream(zip));
		} finally {
			in.close();
		}
		File dir = new File(outDir);
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved relative to outDir, keeping any subfolders they
				// contain.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created first because an archive may list files without
					// separate directory entries.
					file.getParentFile().mkdirs();
					copy(zipFile.getInputStream(entry), new FileOutputStream(file));
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Closes only the output stream; the caller keeps ownership of the input.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
