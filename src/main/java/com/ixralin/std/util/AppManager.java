/*
 * Tracks activities in one static stack shared by all callers. The lazily created singleton
 * exposes only the add and finish operations on it.
 */
package com.ixralin.std.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 活动栈管理
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加活动到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定活动并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removes the first matching entry, then calls finish() unless the activity is already
			// finishing. A null activity is ignored.
			activityStack.remove(activity);
			if (!activity.isFinishing())
				activity.finish();
		}
	}
}
