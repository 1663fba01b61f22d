/*
 * Serializable holder of an app ID, corp ID, signature, package name and default notification
 * icon, all set by its one constructor. The fields stay public and mutable.
 */
package com.ixralin.std.push;

import java.io.Serializable;

/**
 * 推送应用信息：向推送服务器注册时使用，可放入Intent传递
 */
public class PushAppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String appId;
	public String corpId;
	// 签名
	public String sign;
	public String packageName;
	// 默认通知图标
	public String defLogo;

	public PushAppInfo(String appId, String corpId, String sign,
			String packageName, String defLogo) {
		this.appId = appId;
		this.corpId = corpId;
		this.sign = sign;
		this.packageName = packageName;
		this.defLogo = defLogo;
	}
}
