/*
 * Shows short Toast messages and compares a broadcast check code with IConstants.CheckCode.
 */
package com.ixralin.std.util;

import android.content.Context;
import android.widget.Toast;

import com.ixralin.std.config.IConstants;

/**
 * 提示与校验
 */
public class DataDefine {

	/**
	 * Toast提示
	 */
	public static void showPrompt(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast提示
	 */
	public static void showPrompt(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按错误码提示对应信息，无对应信息时提示错误码
	 */
	public static void showErrorPrompt(Context context, int errCode) {
		String msg = null;
		if (IConstants.errors != null)
			msg = IConstants.errors.getMessage(errCode);
		// Uses the message from IConstants.errors when that table is loaded and knows the code.
		// Otherwise the code itself is shown, so 1001 appears as "1001".
		showPrompt(context, msg != null ? msg : String.valueOf(errCode));
	}

	/**
	 * 校验广播的checkCode
	 */
	public static boolean contrastCheckCode(String checkCode) {
		// equals is called on the argument, so a null check code throws NullPointerException
		// instead of returning false.
		return checkCode.equals(IConstants.CheckCode);
	}
}
