/*
 * Carries the class to open when a notification is tapped and its status-bar ticker text, both
 * fixed at construction, plus a public icon id that callers may change.
 */
package com.ixralin.std.push;

/**
 * 通知构建配置：点击通知打开的界面、图标和状态栏提示文字
 */
public class PushNotificationBuilder {
	// 通知图标，0表示用默认图标
	public int mIcon;
	private Class<?> notifyClass;
	private String tickerText;

	public PushNotificationBuilder(Class<?> notifyClass, String tickerText) {
		this.notifyClass = notifyClass;
		this.tickerText = tickerText;
	}

	public Class<?> getNotifyClass() {
		return notifyClass;
	}

	public String getTickerText() {
		return tickerText;
	}
}
