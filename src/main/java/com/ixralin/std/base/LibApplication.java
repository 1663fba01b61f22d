/*
 * Builds the app-wide state once at startup and exposes it to activities through getters. The
 * order of onCreate matters. The crash handler and SDK are set up first. The bundled theme archive
 * is then unzipped and its XML parsed, and the theme's language picks the error-code table and the
 * app locale. Push starts only for certain brand values, and AppId and AppKey are copied from the
 * theme before the SDK connects with them. judgeIsWaterHeaterFirstStart depends on packageInfo
 * having been filled during startup.
 */
package com.ixralin.std.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.std.config.IConstants;
import com.ixralin.std.entity.Theme;
import com.ixralin.std.push.ServerPushService;
import com.ixralin.std.theme.util.Constant;
import com.ixralin.std.theme.util.ZipUtil;
import com.ixralin.std.util.CrashHandler;
import com.ixralin.std.xml.parser.SaxErrorCodeParser;
import com.ixralin.std.xml.parser.SaxThemeParser;

import java.util.HashMap;
import java.util.Locale;

public class LibApplication extends Application {
	NewDeLanSDK sdk;
	SaxErrorCodeParser errorCodeParser;
	SaxThemeParser themeParser;
	Theme theme;
	PackageInfo packageInfo;
	public HashMap<String, Object> passonMap = new HashMap<String, Object>();

	public void onCreate() {
		super.onCreate();

		// 初始化捕获异常类
		initExceptionHandler();

		// 初始化API
		initAPI();

		// 初始化Theme所需资源
		Constant.initSkinDir(this);

		// A failure at any step in this block, such as a missing asset, a parse error or a failed
		// package lookup, prints a stack trace and skips the remaining steps in the block.
		try {
			// Constant.initSkinDir must already have run, because the archive is copied to
			// SKIN_DIR and extracted there.
			ZipUtil.unZip(
					getAssets().open("CleanTheme.zip"),
					Constant.SKIN_DIR + "CleanTheme.zip",
					Constant.SKIN_DIR);
			themeParser = new SaxThemeParser();
			theme = themeParser.parse(getAssets().open(
					"CleanTheme.xml"));
			errorCodeParser = new SaxErrorCodeParser();
			// Any language other than "english", including null, loads the Chinese error table.
			if ("chinese".equals(theme.getApplanguage()))
				IConstants.errors = errorCodeParser.parse(getAssets().open(
						"errorCode_cn.xml"));
			else if ("english".equals(theme.getApplanguage()))
				IConstants.errors = errorCodeParser.parse(getAssets().open(
						"errorCode_en.xml"));
			else
				IConstants.errors = errorCodeParser.parse(getAssets().open(
						"errorCode_cn.xml"));
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 国际化语言配置
		changeAppLanguage(theme.getApplanguage());

		// The push service is started only for these two brand values.
		if ("4119".equals(theme.getBrand())
				|| "4147".equals(theme.getBrand())) {
			openPush();
		}

		// 从皮肤配置读取AppId和AppKey
		IConstants.AppId = theme.getAppid();
		// Both values must be set before connect, which passes them as its credentials.
		IConstants.AppKey = theme.getAppkey();

		// 连接
		sdk.connect("http://app.appliance-cloud.example:8188", IConstants.AppId,
				IConstants.AppKey, new ResponseMethod<Object>() {
					@Override
					public void success(int errCode, Object object) {
						// The connect outcome is only logged, on both success and failure.
						Log.i("xd", "connect success [" + errCode + "]");
					}

					@Override
					public void failure(int errCode) {
						Log.i("xd", "connect failure [" + errCode + "]");
					}
				});
	}

	/**
	 * Application的多语言切换方法
	 * 
	 * @param language
	 *            english chinese
	 */
	private void changeAppLanguage(String language) {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// "english" and "chinese" map to fixed locales; anything else uses the device default.
		// updateConfiguration applies the result to the app's resources.
		if ("english".equals(language)) {
			configuration.locale = Locale.ENGLISH;
		} else if ("chinese".equals(language)) {
			configuration.locale = Locale.CHINESE;
		} else {
			configuration.locale = Locale.getDefault();
		}
		resources.updateConfiguration(configuration, dm);
	}

	/**
	 * 初始化CrashHandler异常处理类
	 */
	void initExceptionHandler() {
		CrashHandler catchExcep = CrashHandler.getInstance();
		catchExcep.init(getApplicationContext()); // 注册
	}

	/**
	 * 初始化API
	 */
	public void initAPI() {
		// Must run before onCreate calls sdk.connect, since connect uses this instance.
		sdk = new NewDeLanSDK(getApplicationContext());
	}

	/**
	 * 关闭推送服务
	 */
	public void closePush() {
		stopService(new Intent(this, ServerPushService.class));
	}

	/**
	 * 打开推送服务
	 */
	public void openPush() {
		// The service is started only when ServerPushService.isEanbled reports true.
		if (ServerPushService.isEanbled(this)) {
			startService(new Intent(this, ServerPushService.class));
		}
	}

	public NewDeLanSDK getSdk() {
		return sdk;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public Theme getAppTheme() {
		return theme;
	}

	private final String SmartControlVersionCode = "SmartControlVersionCode";

	public boolean judgeIsWaterHeaterFirstStart() {
		boolean isFirstStart = false;
		SharedPreferences settings = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// Returns 0 when no version code has been stored yet.
		int SmartControlVersionCode_Local = settings.getInt(
				SmartControlVersionCode, 0);
		int versionCode = packageInfo.versionCode;
		// Returns true and stores the current code when the stored code is missing or differs. For
		// example, stored 0 with versionCode 12 stores 12 and returns true; the next call sees 12
		// == 12 and returns false.
		if (SmartControlVersionCode_Local == 0
				|| SmartControlVersionCode_Local != versionCode) {
			settings.edit().putInt(SmartControlVersionCode, versionCode)
					.commit();
			isFirstStart = true;
		}
		return isFirstStart;
	}
}
