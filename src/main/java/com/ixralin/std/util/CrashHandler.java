/*
 * Installs itself as the default uncaught-exception handler and remembers the handler it replaces.
 * On a crash it logs the exception and writes the stack trace to a file named crash-<millis>.log.
 * It then passes the exception on to the previous handler, if there was one.
 */
package com.ixralin.std.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：记录并保存崩溃信息，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping a repeat call keeps mDefaultHandler from pointing at this object, which would
		// make uncaughtException call itself without end.
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveCrashInfo(ex);
		// A failure to write the crash file is caught and logged inside saveCrashInfo, so it does
		// not stop the previous handler from running.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	/** 保存崩溃信息到 files/crash 目录 **/
	private void saveCrashInfo(Throwable ex) {
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir,
					"crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
	}
}
