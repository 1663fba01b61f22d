/*
 * URL-encodes and decodes text as UTF-8, for example a space becomes + and back. Each method
 * returns the input unchanged if the charset is reported unsupported.
 */
package com.ixralin.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符编码工具
 */
public class CharTools {

	// 按UTF-8做URL编码（设备名上传前）
	public static String Utf8URLencode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// 按UTF-8做URL解码（云端返回的设备名）
	public static String Utf8URLdecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
