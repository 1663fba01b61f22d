/*
 * Receives four broadcast actions and discards any whose check code fails verification. Each
 * accepted broadcast becomes an SDK call: device send, weather query, common send, or common send
 * without login. Before each call a progress dialog is shown, and the SDK callback passes errCode,
 * the response and a Common tag to sendMessage. The methods commonSendResult, sendIntent and
 * weatherResult broadcast results back out with the check code and errCode, and attach a payload
 * only when errCode is 0. Nothing is received until a subclass calls registerBoradcastReceiver.
 */
package com.ixralin.std.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.DeLanSDK.ResponseObject;
import com.ixralin.Device.BaseDeviceObject;
import com.ixralin.std.config.Common;
import com.ixralin.std.config.IConstants;
import com.ixralin.std.util.DataDefine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面活动基类
 */
public abstract class BaseMainActivity extends LibNewActivity {

	/**
	 * 广播接收
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The check code is verified before the action is read, so a broadcast with a missing
			// or mismatched code does nothing.
			String checkCode = intent.getStringExtra("checkCode");
			if (checkCode == null || !DataDefine.contrastCheckCode(checkCode))
				return;

			String action = intent.getAction();
			if (action.equals("com.broadcast.action.send")) {
				// The raw bytes come in the "data" extra. The target device arrives as a string in
				// "object" and is rebuilt with stringToObject.
				byte[] data = intent.getByteArrayExtra("data");
				BaseDeviceObject object = new BaseDeviceObject();
				object.stringToObject(intent.getStringExtra("object"));
				// In all four branches, isErrAlert defaults to true when the sender omits it.
				sendDataToDevice(
						intent.getBooleanExtra("isErrAlert", true),
						object, data);
			} else if (action.equals("com.broadcast.action.weather")) {
				String province = intent.getStringExtra("province");
				String city = intent.getStringExtra("city");
				String area = intent.getStringExtra("district");
				queryWeather(intent.getBooleanExtra("isErrAlert", true),
						province, city, area);
			} else if (action.equals("com.broadcast.action.common.send")) {
				String uri = intent.getStringExtra("uri");
				String funcName = intent.getStringExtra("funcName");
				String uriParams = intent.getStringExtra("uriParams");
				// Only index 0 of the list is used, so the sender must put the data dictionary
				// first in the serialized list.
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = 
					(ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("commonSend");
				commonSend(intent.getBooleanExtra("isErrAlert", true), uri,
						funcName, uriParams, list.get(0));
			} else if (action.equals("com.broadcast.action.common.send.unlogin")) {
				String uri = intent.getStringExtra("uri");
				String funcName = intent.getStringExtra("funcName");
				String uriParams = intent.getStringExtra("uriParams");
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = 
					(ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("commonSendUnLogin");
				// This branch mirrors the common-send branch but reads the list from the
				// "commonSendUnLogin" extra.
				commonSendUnLogin(
						intent.getBooleanExtra("isErrAlert", true), 
						uri, funcName, uriParams, list.get(0));
			}
		}
	};

	/**
	 * 注册广播
	 */
	protected void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.broadcast.action.send");
		intentFilter.addAction("com.broadcast.action.weather");
		intentFilter.addAction("com.broadcast.action.common.send");
		intentFilter.addAction("com.broadcast.action.common.send.unlogin");
		// Because of the permission argument, only senders that hold
		// IConstants.BroadcastPermission can reach this receiver.
		registerReceiver(mBroadcastReceiver, intentFilter, IConstants.BroadcastPermission, null);
	}

	/**
	 * 发送数据到设备
	 * 
	 * @param isErrAlert
	 * @param object
	 * @param params
	 */
	private void sendDataToDevice(final boolean isErrAlert,
			BaseDeviceObject object, byte[] params) {
		showProgressDialog(null);
		// devParent fills both devSN and devId, and devSerial fills both subSN and subId. For
		// example, devParent "A1" and devSerial "B2" give "devSN=A1&subSN=B2&devId=A1&subId=B2".
		String uriParams = String.format("devSN=%s&subSN=%s&devId=%s&subId=%s",
				object.devParent, object.devSerial, object.devParent, 
				object.devSerial);
		sdk.send(0, params, uriParams,
				new ResponseMethod<ResponseObject>() {
					public void success(int errCode, ResponseObject object) {
						// Success and failure both report under Common.Send. On failure the
						// response object is null, so the handler has to check errCode before
						// using it.
						sendMessage(isErrAlert, Common.Send,
								errCode, object);
					}

					public void failure(int errCode) {
						sendMessage(isErrAlert, Common.Send,
								errCode, null);
					}
				});
	}

	/**
	 * 天气查询
	 * 
	 * @param isErrAlert
	 * @param province
	 * @param city
	 * @param area
	 */
	private void queryWeather(final boolean isErrAlert, String province,
			String city, String area) {
		showProgressDialog(null);
		sdk.queryWeather(province, city, area,
				new ResponseMethod<HashMap<String, Object>>() {
					public void success(int errCode, HashMap<String, Object> object) {
						// The single weather map is wrapped in a one-element list, which matches
						// the list type weatherResult puts under "weather".
						ArrayList<HashMap<String, Object>> list = 
							new ArrayList<HashMap<String, Object>>();
						list.add(object);
						sendMessage(isErrAlert, Common.QueryWeather, errCode,
								list);
					}

					public void failure(int errCode) {
						sendMessage(isErrAlert, Common.QueryWeather, errCode,
								null);
					}
				});
	}

	/**
	 * 通用发送
	 * 
	 * @param isErrAlert
	 * @param uri
	 * @param funcName
	 * @param uriParams
	 * @param dataDict
	 */
	private void commonSend(final boolean isErrAlert, String uri,
			String funcName, String uriParams,
			HashMap<String, Object> dataDict) {
		showProgressDialog(null);
		// The caller supplies uri, funcName and uriParams unchanged, and the results are tagged
		// Common.CommonSend.
		sdk.commonSend(uri, funcName, uriParams, dataDict,
				new ResponseMethod<ResponseObject>() {
					public void success(int errCode, ResponseObject object) {
						sendMessage(isErrAlert, Common.CommonSend,
								errCode, object);
					}

					public void failure(int errCode) {
						sendMessage(isErrAlert, Common.CommonSend,
								errCode, null);
					}
				});
	}

	/**
	 * 通用发送，无需登录
	 * 
	 * @param isErrAlert
	 * @param uri
	 * @param funcName
	 * @param uriParams
	 * @param dataDict
	 */
	private void commonSendUnLogin(final boolean isErrAlert, String uri,
			String funcName, String uriParams,
			HashMap<String, Object> dataDict) {
		showProgressDialog(null);
		// Identical to commonSend except that it calls the SDK's no-login variant and tags results
		// Common.CommonSendUnLogin.
		sdk.commonSendUnLogin(uri, funcName, uriParams, dataDict,
				new ResponseMethod<ResponseObject>() {
					public void success(int errCode, ResponseObject object) {
						sendMessage(isErrAlert, Common.CommonSendUnLogin,
								errCode, object);
					}

					public void failure(int errCode) {
						sendMessage(isErrAlert, Common.CommonSendUnLogin,
								errCode, null);
					}
				});
	}

	/**
	 * 通用接收
	 * 
	 * @param errCode
	 * @param object
	 */
	protected void commonSendResult(String action, int errCode,
			ResponseObject object) {
		Intent intent = new Intent(action);
		intent.putExtra("checkCode", IConstants.CheckCode);
		intent.putExtra("errCode", errCode);
		// The response is read only when errCode is 0; otherwise the broadcast carries just
		// checkCode and errCode.
		if (errCode == 0) {
			ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
			// sdk.parseCommonResult turns retData into a list of maps, which is sent as "result".
			// sendIntent, by contrast, forwards retData as it is.
			sdk.parseCommonResult(object.retData, array);
			intent.putExtra("retCmd", object.retCmd);
			intent.putExtra("retCode", object.retCode);
			intent.putExtra("result", array);
		}
		// Only receivers holding IConstants.BroadcastPermission get this broadcast.
		sendBroadcast(intent, IConstants.BroadcastPermission);
	}

	/**
	 * 通用接收
	 * 
	 * @param action
	 * @param errCode
	 * @param object
	 */
	protected void sendIntent(String action, int errCode, ResponseObject object) {
		Intent intent = new Intent(action);
		intent.putExtra("checkCode", IConstants.CheckCode);
		intent.putExtra("errCode", errCode);

		// As in commonSendResult, the retCmd, retCode and retData extras are present only on
		// success.
		if (errCode == 0) {
			intent.putExtra("retCmd", object.retCmd);
			intent.putExtra("retCode", object.retCode);
			intent.putExtra("retData", object.retData);
		}
		sendBroadcast(intent, IConstants.BroadcastPermission);
	}

	/**
	 * 天气数据发送
	 * 
	 * @param errCode
	 * @param array
	 */
	protected void weatherResult(int errCode,
			ArrayList<HashMap<String, Object>> array) {
		Intent intent = new Intent("com.broadcast.action.receiver.weather");
		intent.putExtra("checkCode", IConstants.CheckCode);
		intent.putExtra("errCode", errCode);

		// The "weather" extra is attached only on success, so receivers should check errCode
		// first.
		if (errCode == 0) {
			intent.putExtra("weather", array);
		}
		sendBroadcast(intent, IConstants.BroadcastPermission);
	}
}
