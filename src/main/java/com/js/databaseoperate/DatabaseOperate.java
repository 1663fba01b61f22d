/*
 * Manages the USER_INFO table. Each method opens the database through DatabaseHelper, runs one
 * statement and closes it again, even if the statement fails. CreateUserInfo has to run before the
 * other methods, which expect the table to exist.
 */
package com.js.databaseoperate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * 用户信息表 USER_INFO 的操作
 */
public class DatabaseOperate {

	/** 创建用户信息表 **/
	public static void CreateUserInfo(Context context) {
		SQLiteDatabase db = DatabaseHelper.openDatabase(context);
		try {
			// "if not exists" makes repeated calls harmless. USER_NAME is the primary key, so
			// there is at most one row per user name.
			db.execSQL("create table if not exists USER_INFO (USER_ID text, USER_NAME text primary key, PASSWORD text,"
					+ " DEV_PASSWORD text, IS_HOST_DEVS integer, REMEMBER_PWD text, LOCK_PASSWORD text, AUTO_LOGIN integer)");
		} finally {
			db.close();
		}
	}

	/** 所有保存的用户：用户名 -> 密码 **/
	public static HashMap<String, String> getUserMapItems(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = DatabaseHelper.openDatabase(context);
		try {
			Cursor cursor = db.rawQuery("select USER_NAME, PASSWORD from USER_INFO", null);
			try {
				while (cursor.moveToNext()) {
					// Keys are user names, so the map gets one entry per row.
					map.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return map;
	}

	/** 用户是否已保存 **/
	public static boolean hasUser(Context context, String userName) {
		SQLiteDatabase db = DatabaseHelper.openDatabase(context);
		try {
			Cursor cursor = db.rawQuery("select 1 from USER_INFO where USER_NAME=?", new String[] { userName });
			try {
				// True when at least one row matches the name.
				return cursor.moveToFirst();
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/** 新增用户 **/
	public static void insertUserInfo(Context context, String userId, String userName, String password, String devPassword,
			int isHostDevs, String rememberPwd, String lockPassword, int autoLogin) {
		SQLiteDatabase db = DatabaseHelper.openDatabase(context);
		try {
			// Values are bound as parameters. Inserting a name that already exists violates the
			// primary key and makes execSQL throw, so callers can check hasUser first.
			db.execSQL("insert into USER_INFO (USER_ID, USER_NAME, PASSWORD, DEV_PASSWORD, IS_HOST_DEVS, REMEMBER_PWD, LOCK_PASSWORD, AUTO_LOGIN)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { userId, userName, password, devPassword, isHostDevs, rememberPwd, lockPassword, autoLogin });
		} finally {
			db.close();
		}
	}

	/** 更新用户的密码 **/
	public static void updateUserInfo(Context context, String userName, String password, int isHostDevs) {
		SQLiteDatabase db = DatabaseHelper.openDatabase(context);
		try {
			// Updates only PASSWORD and IS_HOST_DEVS; a name with no row changes nothing.
			db.execSQL("update USER_INFO set PASSWORD=?, IS_HOST_DEVS=? where USER_NAME=?",
					new Object[] { password, isHostDevs, userName });
		} finally {
			db.close();
		}
	}
}
