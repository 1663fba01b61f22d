package com.ixralin.DeLanSDK;

/**
 * SDK调用结果回调
 */
public interface ResponseMethod<T> {
	// 成功，errCode为0
	public void success(int errCode, T object);

	// 失败，errCode为错误码
	public void failure(int errCode);
}
