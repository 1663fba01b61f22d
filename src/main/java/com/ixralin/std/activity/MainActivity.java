/*
 * Main screen activity. onCreate registers the receiver through registerBoradcastReceiver,
 * initView skins the title bar from the theme and shows the app name, and onDestroy unregisters
 * mBroadcastReceiver. SDK results reach callback keyed by function ID and are passed on through
 * helpers from BaseMainActivity.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralin.DeLanSDK.ResponseObject;
import com.ixralin.std.base.BaseMainActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 主界面：接收界面广播，调用SDK，结果以广播返回
 */
public class MainActivity extends BaseMainActivity {
	@ViewInject(id = R.id.title_layout)
	private LinearLayout title_layout;
	@ViewInject(id = R.id.title_text)
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		// A navigation bar value ending in png is applied as an image by SkinUtil. Any other value
		// is turned into a colour by StringUtils.transfer.
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(this, title_layout, 1,
					R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout.setBackgroundColor(StringUtils.transfer(theme
					.getNavigationbar()));
		}
		title_text.setText(R.string.app_name);
	}

	@Override
	public void addEvent() {
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callback(int funId, int errCode, Object object) {
		// Each function ID fixes the type that object is cast to: ResponseObject for the send
		// calls and a list of maps for QueryWeather. Unknown IDs are ignored.
		switch (funId) {
		case Common.Send:
			sendIntent(Common.ActionRecevierSend, errCode, (ResponseObject) object);
			break;
		case Common.QueryWeather:
			weatherResult(errCode, (ArrayList<HashMap<String, Object>>) object);
			break;
		case Common.CommonSend:
			commonSendResult(Common.ActionRecevierCommonSend, errCode,
					(ResponseObject) object);
			break;
		// Differs from CommonSend only in the broadcast action it passes along.
		case Common.CommonSendUnLogin:
			commonSendResult(Common.ActionRecevierCommonSendUnLogin, errCode,
					(ResponseObject) object);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
