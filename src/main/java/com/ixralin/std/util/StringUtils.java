package com.ixralin.std.util;

import android.graphics.Color;

/**
 * 字符串工具
 */
public class StringUtils {
	/**
	 * 颜色文本（#RRGGBB 或 #AARRGGBB）转为颜色值
	 */
	public static int transfer(String colourText) {
		// Surrounding spaces are trimmed first. Text that Color.parseColor cannot read throws
		// IllegalArgumentException.
		return Color.parseColor(colourText.trim());
	}
}
