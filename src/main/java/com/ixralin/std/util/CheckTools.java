package com.ixralin.std.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class CheckTools {
	/** 手机号码：1开头的11位数字 **/
	public static boolean isMobileNO(String mobiles) {
		// The second digit is limited to 3 through 9, so 13912345678 passes and 12012345678 fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 邮箱 **/
	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$", email);
	}

	/** 用户名：字母开头，6到20位字母、数字或下划线 **/
	public static boolean isUserName(String userName) {
		// The leading letter counts toward the length, so the total is 6 to 20 characters.
		return Pattern.matches("^[A-Za-z][A-Za-z0-9_]{5,19}$", userName);
	}

	/** 密码：6到20位字母或数字 **/
	public static boolean isPassword(String password) {
		return Pattern.matches("^[A-Za-z0-9]{6,20}$", password);
	}
}
