/*
 * Opens the app's private SQLite file smartcontrol.db, creating it if needed, and checks
 * sqlite_master for a table of a given name.
 */
package com.js.databaseoperate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库帮助类
 */
public class DatabaseHelper {
	/** 数据库文件名 **/
	static final String DB_NAME = "smartcontrol.db";

	/** 打开（没有则创建）数据库 **/
	static SQLiteDatabase openDatabase(Context context) {
		return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * 判断表是否存在
	 */
	public boolean tabIsExist(Context context, String table) {
		SQLiteDatabase db = openDatabase(context);
		try {
			Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[] { table });
			try {
				// count(*) yields one row, so the result is true only when that count is above
				// zero. The database is closed after each check.
				return cursor.moveToFirst() && cursor.getInt(0) > 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}
}
