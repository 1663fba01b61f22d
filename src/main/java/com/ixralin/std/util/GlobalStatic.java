/*
 * Reads and writes the logged-in user's name and password in the private preferences file
 * login_config.
 */
package com.ixralin.std.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局静态方法：登录用户配置
 */
public class GlobalStatic {
	/** 配置文件名 **/
	private static final String LOGIN_CONFIG = "login_config";

	/**
	 * 获取当前登录的用户名
	 */
	public static String getLoginUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_CONFIG, Context.MODE_PRIVATE);
		// Returns an empty string when no user has been saved.
		return sp.getString("userName", "");
	}

	/**
	 * 保存登录用户名和密码
	 */
	public static void savaLoginUserConfig(Context context, String user, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_CONFIG, Context.MODE_PRIVATE);
		// Both values go in one commit, which writes synchronously.
		sp.edit().putString("userName", user).putString("password", pwd).commit();
	}
}
