/*
 * Sets up the state every screen shares, in a fixed order inside onCreate, then hands off to
 * subclass hooks. It registers the activity with AppManager and copies the cache, package info,
 * theme and SDK from LibApplication into protected fields. It calls setViewBefore, inflates
 * getContentViewId, and then asks loadScope whether business data is available. Only on true does
 * it run initView followed by addEvent; on false it calls goLogin instead. The goActicity
 * overloads all funnel into one method that stores optional extras under fixed keys, and
 * getInActivitySerValue and getInActivityStrValue read those same keys back.
 */
package com.ixralin.std.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.entity.Theme;
import com.ixralin.std.util.ACache;
import com.ixralin.std.util.AppManager;
import com.ixralin.std.util.DataDefine;

import java.io.Serializable;

import net.tsz.afinal.FinalActivity;

/**
 * 活动基类
 */
public abstract class BaseActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * 日志标签
	 */
	protected String TAG;

	/**
	 * 上下文
	 */
	protected Context context;

	/**
	 * SDK实体对象
	 */
	protected NewDeLanSDK sdk;

	/**
	 * 出入参缓存
	 */
	protected ACache aCache;

	/**
	 * APP包信息
	 */
	protected PackageInfo packageInfo;

	/**
	 * APP皮肤信息
	 */
	protected Theme theme;

	protected void onCreate(Bundle savedInstanceState) {
		// Uses the concrete subclass's full class name, so each screen gets its own log tag.
		TAG = this.getClass().getName();
		// The platform only accepts window features before content is set, so this has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Paired with finishActivity in onDestroy, so AppManager's list tracks the activities that
		// are still alive.
		AppManager.getAppManager().addActivity(this);

		aCache = ACache.get(getApplicationContext());
		packageInfo = getLibApplication().getPackageInfo();
		theme = getLibApplication().getAppTheme();

		// 界面设置之前调用
		setViewBefore();
		// Runs after setViewBefore, so a subclass can change window settings before the layout is
		// inflated.
		setContentView(getContentViewId());
		context = this;

		// 初始化SDK对象
		sdk = ((LibApplication) this.getApplication()).getSdk();
		
		// 载入业务数据
		if (loadScope(savedInstanceState)) {
			// initView runs before addEvent, so the listeners attach to views that have already
			// been looked up.
			initView();
			addEvent();
		} else { // 未获取载入业务数据，跳转登录
			// When loadScope returns false, initView and addEvent are both skipped.
			goLogin();
		}
	}

	// 界面设置之前调用
	public void setViewBefore() {
	}

	/**
	 * 提示登录失效，默认finish
	 */
	protected void goLogin() {
		// This is the default handling for a failed loadScope: show a toast and close the screen.
		// Subclasses may override it.
		showMsg(getString(R.string.loginExpired));
		finish();
	}

	/**
	 * 获取布局文件id
	 * 
	 * @return
	 */
	public abstract int getContentViewId();

	/**
	 * 初始化UI组件
	 */
	protected abstract void initView();

	/**
	 * 添加事件
	 */
	public abstract void addEvent();

	/**
	 * 载入业务数据
	 * @param savedInstanceState
	 * @return
	 */
	public abstract boolean loadScope(Bundle savedInstanceState);

	/**
	 * 获取当前活动的Application
	 * 
	 * @return LibApplication
	 */
	public LibApplication getLibApplication() {
		return (LibApplication) getApplication();
	}

	/**
	 * 弹出Toast吐司提示
	 * 
	 * @param resId
	 *            字符串资源ID
	 */
	public void showMsg(int resId) {
		DataDefine.showPrompt(this, resId);
	}

	/**
	 * 弹出Toast吐司提示
	 * 
	 * @param str
	 *            字符串
	 */
	public void showMsg(String str) {
		DataDefine.showPrompt(this, str);
	}

	/**
	 * 根据错误码弹出Toast吐司提示
	 * 
	 * @param errorCode
	 *            错误码
	 */
	protected void showMsgByErrCode(int errorCode) {
		DataDefine.showErrorPrompt(this, errorCode);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 */
	public void goActicity(Class<?> targetClass) {
		// Each shorter overload delegates to the four-argument form, passing null for a missing
		// extra and 0 for no request code.
		goActicity(targetClass, null, null, 0);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putSerValue
	 */
	public void goActicity(Class<?> targetClass, Serializable putSerValue) {
		goActicity(targetClass, null, putSerValue, 0);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putSerValue
	 * @param requestCode
	 */
	public void goActicity(Class<?> targetClass, Serializable putSerValue,
			int requestCode) {
		goActicity(targetClass, null, putSerValue, requestCode);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putStrValue
	 */
	public void goActicity(Class<?> targetClass, String putStrValue) {
		goActicity(targetClass, putStrValue, null, 0);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putStrValue
	 * @param requestCode
	 */
	public void goActicity(Class<?> targetClass, String putStrValue,
			int requestCode) {
		goActicity(targetClass, putStrValue, null, requestCode);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putStrValue
	 * @param putSerValue
	 */
	public void goActicity(Class<?> targetClass, String putStrValue,
			Serializable putSerValue) {
		goActicity(targetClass, putStrValue, putSerValue, 0);
	}

	/**
	 * 跳转到对应antivity
	 * 
	 * @param targetClass
	 * @param putStrValue
	 * @param putSerValue
	 * @param requestCode
	 */
	public void goActicity(Class<?> targetClass, String putStrValue,
			Serializable putSerValue, int requestCode) {
		Intent intent = new Intent(this, targetClass);
		// An extra is written only when its value is non-null, so the receiving screen reads null
		// for anything that was left out.
		if (putStrValue != null) {
			intent.putExtra("putStrValue", putStrValue);
		}
		if (putSerValue != null) {
			intent.putExtra("putSerValue", putSerValue);
		}
		// A requestCode of 0 means no result is expected. Any other value uses
		// startActivityForResult. For example, goActicity(X.class, "id", 5) puts putStrValue="id"
		// and starts for result with code 5.
		if (requestCode == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 获取Intent传递过来的Serializable对象值
	 * 
	 * @return
	 */
	public Serializable getInActivitySerValue() {
		// Reads the same key that goActicity writes, and returns null when the caller passed no
		// Serializable.
		return getIntent().getSerializableExtra("putSerValue");
	}

	/**
	 * 获取Intent传递过来的String值
	 * 
	 * @return
	 */
	public String getInActivityStrValue() {
		return getIntent().getStringExtra("putStrValue");
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity that onCreate registered.
		AppManager.getAppManager().finishActivity(this);
	}
}
