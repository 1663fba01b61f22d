/*
 * Maps error codes to message text. Putting a code twice keeps the last message, and an unknown
 * code returns null.
 */
package com.ixralin.std.entity;

import java.util.HashMap;

/**
 * 错误码与提示信息（assets/errorCode_*.xml）
 */
public class ErrorCode {
	private HashMap<Integer, String> messages = new HashMap<Integer, String>();

	public void putMessage(int code, String message) {
		messages.put(code, message);
	}

	/**
	 * 错误码对应的提示信息，无则返回null
	 */
	public String getMessage(int code) {
		return messages.get(code);
	}
}
