/*
 * App-wide settings: the active theme file pair, localized error and license file names, the push
 * host and port that ServerPushService.getServerAddress joins into its server URL, and push
 * credentials. AppId, AppKey, CheckCode and errors are mutable statics that start empty or null
 * and can be reassigned by any class at run time.
 */
package com.ixralin.std.config;

import com.ixralin.DeLanSDK.R;
import com.ixralin.std.entity.ErrorCode;

public class IConstants {
    // 主题风格
	public static final String CurrentThemeXML = "CleanTheme.xml";
	public static final String CurrentThemeZIP = "CleanTheme.zip";
	public static final int DefaultTheme = 0;// 默认主题
	public static final int DynamicTheme = 1;// 动画主题
	public static final String ErrorXmlEn = "errorCode_en.xml";
	public static final String ErrorXmlCn = "errorCode_cn.xml";	
	public static final int PVersion = 2;
	public static final String LicenseEn = "licenseagreement_en.txt";
	public static final String LicenseCn = "licenseagreement_cn.txt";
	public static final String PushAddress = "push-host.example";
	public static final int PushPort = 13121;
	public static final String PushAppId = "YOUR_PUSH_APP_ID";
	public static final String PushAppTitle = "示例消息";
	public static final String PushCorpId = "YOUR_PUSH_CORP_ID";
	public static final String PushKey = "YOUR_PUSH_KEY";
	public static final int PushAppIcon = R.drawable.ic_launcher;
	public static String AppId = "";
	public static String AppKey = "";
	public static String CheckCode = "";
	// 界面与主界面之间广播的权限（仅同签名应用可持有）
	public static final String BroadcastPermission = "com.ixralin.std.clean.smartcontrol.permission.BROADCAST";
	/**
	 * errors stays null until some code assigns it, so every read must allow for null.
	 */
	public static ErrorCode errors = null;
	public static final String LogAddress = "http://cloud-three.example:8188";
}
