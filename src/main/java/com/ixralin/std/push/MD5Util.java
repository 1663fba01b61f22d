/*
 * Produces lowercase hex MD5 of a string with a key appended. An empty or null charset means
 * UTF-8, and the one-argument form uses no key. Any exception returns an empty string.
 */
package com.ixralin.std.push;

import java.security.MessageDigest;

/**
 * MD5工具：推送注册用的签名
 */
public class MD5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	// 字符串的MD5(小写十六进制)
	public static String getMD5String(String s) {
		return getMD5String(s, "", "");
	}

	// 带密钥的MD5：对 s + sKey 取摘要，编码为空时用UTF-8
	public static String getMD5String(String s, String sCharset, String sKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest((s + sKey).getBytes(
					sCharset == null || sCharset.length() == 0 ? "UTF-8" : sCharset));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// For example, byte 0xA5 is -91: shifting gives -6, which masks to 10 and gives
				// "a", and the low nibble 5 gives "5".
				sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
