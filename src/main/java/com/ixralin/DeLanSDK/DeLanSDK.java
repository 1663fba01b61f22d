/*
 * Wraps a native client library in an asynchronous Java API for connecting, logging in, managing
 * devices and shares, querying weather and user data, and provisioning or scanning devices. Each
 * public request method first sets a shared busy flag, so only one request runs at a time. It then
 * starts a worker thread that calls the matching BasicSDK method and reports through the caller's
 * ResponseMethod, while the public method itself returns 0 whatever happens. Some requests are
 * settled by the native return code alone. Others reset the shared objResponse, block in
 * waitResult until the native layer calls receive_callback with the reply, and then parse that
 * reply with SDKFunctions. Calls that pass sdkfd use the handle opened in the constructor, calls
 * that pass userId use the id stored by login, and devices found while scanning arrive through
 * scan_callback.
 */
package com.ixralin.DeLanSDK;

import android.content.Context;
import android.util.Log;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.Device.SmartDevice;
import com.ixralin.utility.CharTools;
import com.ixralin.utility.MyThread;
import com.ixralin.utility.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance owns one native handle, one user id, one busy flag and one reply holder, so
 * requests on the same instance are serialized, not queued.
 */
public class DeLanSDK {
	/**
	 * Handle returned by bsdk_open in the constructor; passed to calls that need no logged-in user
	 * and to the link and scan calls.
	 */
	private int sdkfd = -1;
	/**
	 * Stays -1 until login's worker stores the bsdk_login result; a failed login leaves its
	 * negative error code here, and later userId-based calls pass that value on.
	 */
	private int userId = -1;
	private BasicSDK basicObj = null;
	/**
	 * Busy flag shared by every asynchronous request: set under the instance lock by the caller,
	 * cleared by the worker when it finishes; volatile so the worker's clear is seen by the next
	 * caller's thread.
	 */
	private volatile Boolean isRunning = false;
	/**
	 * Listener that scan_callback forwards found devices to; installed by the scan_start worker
	 * and cleared when scan start fails or scan_stop closes the session.
	 */
	private ResponseDevice	deviceResponse = null;
	/**
	 * Most recent worker thread, and also the monitor that waitResult waits on and
	 * receive_callback notifies, so every new request replaces the object both sides lock.
	 */
	private MyThread thread;
	/**
	 * Single reply holder reused by every request that waits for a reply; success handlers hand
	 * this same object to the caller, and the next waiting request resets its fields, so a caller
	 * needing the data later must copy it first.
	 */
	private ResponseObject objResponse;
	private Context hostContext = null;
	
	/**
	 * 初使化 SDK
	 * @param context 运行应用上下文
	 */
	public DeLanSDK(Context context) {
		hostContext = context;
		// Native libraries are loaded before BasicSDK is created, so its native methods can link
		// when they are first called.
		loadLibrary();
		basicObj = new BasicSDK(this);
		// Initializes the native library before opening, because the open call below yields the
		// handle every later call uses.
		basicObj.bsdk_init(1);
		sdkfd = basicObj.bsdk_open();
		// Registers this object's receive_callback method by name as the native reply handler;
		// without it, waitResult would never see a reply.
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1L);
		objResponse = new ResponseObject(255, -65535, null);
	}

	/**连接服务器API
	 * @param url 服务的位置（服务的起始API）
	 * @param appId 注册的AppID
	 * @param appKey 注册的AppKey
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0.....
	 */
	public int connect(final String url, final String appId, final String appKey, final ResponseMethod<Object> response) {
		// If a request is already running, returns 0 at once and never invokes the response
		// callback, so the caller cannot tell a rejected call from an accepted one.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Connecting uses the handle, not userId, so it works before login.
				int iRet = basicObj.bsdk_connect(sdkfd, url, appId, appKey);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				// The flag is cleared only after the callback returns, so another SDK request
				// started from inside success or failure is rejected by the guard above.
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**断开连接API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int diconnect(final ResponseMethod<Object> response) {
		// Same busy guard as connect: a rejected call still returns 0 and reports nothing.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// A native result of 0 means success; any other value is passed to failure
				// unchanged.
				int iRet = basicObj.bsdk_disconnect(sdkfd);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**登录API
	 * @param username 用户名
	 * @param password 密码
	 * @param code 验证码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0.....
	 */
	public int login(final String username,final String password,final String code, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		// Only the user name is logged; password and code are not.
		Log.i("DeLanSDK", "login username:"+username);
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The native login returns the user id on success or a negative code on failure,
				// and either way the value is stored in userId for later calls.
				userId = basicObj.bsdk_login(sdkfd, username, password,code);
				// Example: bsdk_login returns 12, so userId becomes 12 and success(0, null) is
				// reported; if it returns -3, userId becomes -3 and failure(-3) is reported.
				if (userId >= 0) response.success(0, null);
				else response.failure(userId);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**登出API,当应用程序切换登录用户或退出应用程序,请调用此函数完成登出操作
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int logout(final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Logout passes the stored userId, and userId keeps its value afterwards.
				int iRet = basicObj.bsdk_logout(userId);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**发送数据API
	 * @param cmd 指令定义
	 * @param data 请求的数据
	 * @param params 请求的参数
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int send(final int cmd, final byte[] data,final String params, final ResponseMethod<ResponseObject> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Resets the shared holder so that retCode holds the -65535 no-reply mark that
				// waitResult waits on, and stale data from an earlier request is not reported.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				// data must be non-null, since its length is read here and again in the send call.
				Log.i("DeLanSDK", "send: cmd="+cmd+",data:"+data.length);
				// Logs the whole payload, decoded with the platform default charset.
				Log.i("DeLanSDK", "data:"+new String(data));
				int iRet = basicObj.bsdk_send(userId, cmd, data, data.length, params);
				// Passes the thread field, which here is this worker, so the wait runs on the same
				// object receive_callback notifies.
				waitResult(iRet, thread);
				Log.i("DeLanSDK", "recv: cmd="+objResponse.retCmd+",data:"+(objResponse.retData == null ? 0 : objResponse.retData.length));
				// Example: if the native send returns 0 and the reply has retCode 0, success(0,
				// objResponse) is reported; retCode 5 reports failure(5); if the send returns -2,
				// waitResult returns at once and failure(-2) is reported.
				if (iRet == 0){
					if (objResponse.retCode == 0) response.success(iRet, objResponse);
					else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**获取设备列表API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainDeviceList(final ResponseMethod<List<SmartDevice>> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				// The list is requested with userId, and the reply arrives through
				// receive_callback.
				int iRet = basicObj.bsdk_obtainDeviceList(userId);
				waitResult(iRet, thread);
				// Three results are checked in turn: the native send code, the reply's retCode,
				// then the parse code, and the first non-zero one is reported as the failure.
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						List<SmartDevice> devList = new ArrayList<SmartDevice>();
						// The parser fills devList from the reply bytes, and its own return code
						// decides between success and failure.
						int iRetDev = SDKFunctions.parseDeviceList(objResponse.retData, devList);
						Log.i("DeLanSDK", "obtainDeviceList:"+devList.size());
						if (iRetDev == 0) response.success(0, devList);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**注册用户API
	 * @param username 用户名
	 * @param password 密码
	 * @param mobile 手机号
	 * @param authCode 验证码
	 * @param email 邮箱地址
	 * @param invteCode 邀请码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int registerUser(final String username, final String password, final String mobile, final String authCode, 
			final String email, final String invteCode, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Registration uses the handle, not userId, so it works without a login.
				int iRet = basicObj.bsdk_registerUser(sdkfd, username, password, mobile, authCode, email, invteCode);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**修改用户密码API
	 * @param username 用户名
	 * @param oldPassword 原密码
	 * @param newPassword 新的密码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int modifyUserPwd(final String username,final String oldPassword,final String newPassword, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Passes both the stored userId and the given user name to the native call.
				int iRet = basicObj.bsdk_modifyUserPwd(userId, username, oldPassword, newPassword);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**修改设备名称API
	 * @param newDeviceName 新的名字
	 * @param deviceSerial 设备串号
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int modifyDeviceName(final String newDeviceName,final String deviceSerial, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The new name is UTF-8 URL-encoded before sending, while the serial is passed as
				// given.
				int iRet = basicObj.bsdk_modifyDeviceName(userId, CharTools.Utf8URLencode(newDeviceName), deviceSerial);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**绑定设备API
	 * @param deviceName 设备名字
	 * @param deviceSerial 设备串号
	 * @param devicePasswd 设备密码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int bindDevice(final String deviceName,final String deviceSerial,final String devicePasswd, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				Log.i("DeLanSDK", "bindDevice: name="+deviceName+",serial="+deviceSerial);
				// As in modifyDeviceName, only the device name is URL-encoded; serial and password
				// go unchanged.
				int iRet = basicObj.bsdk_bindDevice(userId, CharTools.Utf8URLencode(deviceName), deviceSerial, devicePasswd);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	
	/**解绑设备API
	 * @param deviceSerial 设备串号
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int unbindDevice(final String deviceSerial, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				int iRet = basicObj.bsdk_unbindDevice(userId, deviceSerial);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	} 
	/**获取我分享的设备API
	 * @param deviceSerial 设备编号
	 * @param applianceSerial 家电号
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainMineShare(final String deviceSerial,final String applianceSerial, final ResponseMethod<List<HashMap<String,Object>>> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int iRet = basicObj.bsdk_obtainMineShare(userId, deviceSerial,applianceSerial);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						List<HashMap<String,Object>> devList = new ArrayList<HashMap<String,Object>>();
						// Parses the reply into one map per share entry; a non-zero parse code is
						// reported as the failure.
						int iRetDev = SDKFunctions.parseMineShareList(objResponse.retData, devList);
						Log.i("DeLanSDK", "obtainMineShare:"+devList.size());
						if (iRetDev == 0) response.success(0, devList);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**获取他人分享给我的设备API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainOthersShare(final ResponseMethod<List<HashMap<String,Object>>> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int iRet = basicObj.bsdk_obtainOthersShare(userId);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						List<HashMap<String,Object>> devList = new ArrayList<HashMap<String,Object>>();
						// Uses the parser for shares received from others, not the one used by
						// obtainMineShare.
						int iRetDev = SDKFunctions.parseOtherShareList(objResponse.retData, devList);
						Log.i("DeLanSDK", "obtainOthersShare:"+devList.size());
						if (iRetDev == 0) response.success(0, devList);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**分享设备给他人API
	 * @param toUser 目标用户名
	 * @param deviceSerial 设备编号
	 * @param applianceSerial 家电号
	 * @param shareType 分享类型
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int addShare(final String toUser,final String deviceSerial,final String applianceSerial,final int shareType,final String startTime,final String endTime, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The native call takes one more argument than this method exposes, and it is
				// always passed an empty string.
				int iRet = basicObj.bsdk_addShare(userId, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime, "");
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**删除共享关系API
	 * @param shareId 共享关系编号
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int delShare(final String shareId, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				int iRet = basicObj.bsdk_delShare(userId, shareId);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**查询天气API
	 * @param province 省份
	 * @param city 城市
	 * @param district 区县
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int queryWeather(final String province,final String city,final String district,final ResponseMethod<HashMap<String,Object>> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				// The weather query passes userId, so it depends on the stored login id.
				int iRet = basicObj.bsdk_queryWeather(userId, province, city, district);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						HashMap<String,Object> weatherDict = new HashMap<String,Object>();
						// Fills weatherDict from the reply; success hands over the map, not the
						// raw reply.
						int iRetDev = SDKFunctions.parseWeather(objResponse.retData, weatherDict);
						Log.i("DeLanSDK", "queryWeather:"+weatherDict.size());
						if (iRetDev == 0) response.success(0, weatherDict);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**通过电子邮件重置密码API
	 * @param userName 用户名
	 * @param email 邮箱地址
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int resetPasswordByEmail(final String userName,final String email, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Uses the handle, not userId, so it works without a login.
				int iRet = basicObj.bsdk_resetPasswordByEmail(sdkfd, userName, email);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**重新激活用户账户API
	 * @param userName 用户名
	 * @param email 注册帐号时的邮箱地址
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int reActiveByEmail(final String userName,final String email, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Uses the handle, as in resetPasswordByEmail.
				int iRet = basicObj.bsdk_reActiveByEmail(sdkfd, userName, email);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**查询应用版本号API
	 * @param packageName （包名）
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int checkAppVersion(final String packageName, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Only the native return code is reported; no reply data reaches the caller.
				int iRet = basicObj.bsdk_checkAppVersion(sdkfd, packageName);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**网络质量测试API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int networkTest(final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reports only the native result code; no measurement data is returned through the
				// callback.
				int iRet = basicObj.bsdk_networkTest(sdkfd);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**申请图形验证码API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainImageAuthCode(final String corpId,final String operType, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Only the native code is reported; no image data is passed to success.
				int iRet = basicObj.bsdk_obtainImageAuthCode(sdkfd, corpId, operType);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**申请短信验证码API
	 * @param operType 操作类别
	 * @param phoneNumber 用户输入的手机号
	 * @param imgCode 图形验证码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainSMSAuthCode(final int operType,final String phoneNumber,final String imgCode, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The numeric operation type is passed straight through with the phone number and
				// image code.
				int iRet = basicObj.bsdk_obtainSMSAuthCode(sdkfd, operType, phoneNumber, imgCode);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**通过手机号码重置密码API
	 * @param userName 用户名
	 * @param newPasswd 新的密码
	 * @param phoneNumber 手机号码
	 * @param verifyCode 短息验证码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int resetPasswordByPhone(final String userName,final String newPasswd,final String phoneNumber, 
			final String verifyCode,final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Uses the handle, not userId, so it works without a login.
				int iRet = basicObj.bsdk_resetPasswordByPhone(sdkfd, userName, newPasswd, phoneNumber, verifyCode);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**修改手机号码API
	 * @param userName 用户名
	 * @param password 密码
	 * @param phoneNumber 手机号码
	 * @param verifyCode 短息验证码
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int modiPhoneNumber(final String userName,final String password,final String phoneNumber, 
			final String verifyCode,final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Unlike the reset calls, changing the phone number passes userId and needs the
				// stored login id.
				int iRet = basicObj.bsdk_modiPhoneNumber(userId, userName, password, phoneNumber, verifyCode);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**获取用户信息API
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int obtainUserInfo(final ResponseMethod<HashMap<String,Object>> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int iRet = basicObj.bsdk_obtainUserInfo(userId);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						HashMap<String,Object> userDict = new HashMap<String,Object>();
						// The user fields are parsed into userDict, and the parse code decides the
						// outcome.
						int iRetDev = SDKFunctions.parseUserInfo(objResponse.retData, userDict);
						Log.i("DeLanSDK", "obtainUserInfo:"+userDict.size());
						if (iRetDev == 0) response.success(0, userDict);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**检查用户信息是否完整API
	 * @return 底层接口返回的检查结果
	 */
	public int checkUserInfoIntact() {
		// Runs synchronously on the caller's thread and skips the busy flag, so it can run while a
		// worker request is in progress.
		return basicObj.bsdk_checkUserInfoIntact(userId);
	}
	/**修改用户信息API
	 * @param password 密码
	 * @param userInfo 需要提交的 Dictionary
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int modiUserInfo(final String password,final HashMap<String,Object> userInfo, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Packs the map under the key "modUseInfo" into a string, and that string is what
				// the native call receives.
				String usInfo = SDKFunctions.packageParmasData("modUseInfo", userInfo);
				int iRet = basicObj.bsdk_modiUserInfo(userId, password, usInfo);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**更新用户头像API（未实现）
	 * @param picType 头像类型
	 * @param picBuf 图片数据
	 * @param response 响应的回调函数
	 * @return 始终返回0
	 */
	public int updateUserAvatar(final String picType, final byte[] picBuf, final ResponseMethod<Object> response) {
		return 0;
	}
	/**通用的发送请求函数API
	 * @param uri 提交到服务器上的具体功能网址
	 * @param funcName 提交时资源表中使用的KEY值
	 * @param uriParams 请求提交到服务器的参数
	 * @param dataDict 请求数据的 Dictionary 封装
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int commonSend(final String uri, final String funcName, final String uriParams, 
			final HashMap<String,Object> dataDict, final ResponseMethod<ResponseObject> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				// The packed string is turned into bytes with the platform default charset, and
				// the byte count, not the character count, is sent as the length.
				byte[] pDatBuf = SDKFunctions.packageParmasData(funcName, dataDict).getBytes();
				int iRet = basicObj.bsdk_commonSend(userId, uri, funcName,uriParams, pDatBuf, pDatBuf.length);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						// A reply with retCode 0 can still carry a non-zero result code in its
						// body, and that code is reported as the failure.
						int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
						Log.i("DeLanSDK", "parseResultCode:"+iRetDev);
						if (iRetDev == 0) response.success(0, objResponse);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**通用的发送未登录请求函数API
	 * @param uri 提交到服务器上的具体功能网址
	 * @param funcName 提交时资源表中使用的KEY值
	 * @param uriParams 请求提交到服务器的参数
	 * @param dataDict 请求数据的 Dictionary 封装
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int commonSendUnLogin(final String uri, final String funcName, final String uriParams, 
			final HashMap<String,Object> dataDict, final ResponseMethod<ResponseObject> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// Reset to the no-reply mark before sending, as in send.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				byte[] pDatBuf = SDKFunctions.packageParmasData(funcName, dataDict).getBytes();
				// Same flow as commonSend, except that it passes the handle instead of userId, so
				// it can be used before login.
				int iRet = basicObj.bsdk_commonSendUnLogin(sdkfd, uri, funcName,uriParams, pDatBuf, pDatBuf.length);
				waitResult(iRet, thread);
				if (iRet == 0){
					if (objResponse.retCode == 0) {
						int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
						Log.i("DeLanSDK", "parseResultCode:"+iRetDev);
						if (iRetDev == 0) response.success(0, objResponse);
						else response.failure(iRetDev);
					}else response.failure(objResponse.retCode);
				}else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**解析普通的发送请求结果函数 API
	 * @param data byte类型的结果数据
	 * @param retDict 解析得到的 Dictionary 列表
	 * @return 解析结果代码
	 */
	public int parseCommonResult(final byte[] data, final List<HashMap<String,Object>> retDict) {
		// Runs synchronously with no busy flag and fills retDict, typically from the retData of a
		// commonSend reply.
		int ret = SDKFunctions.parseCommonSend(data, retDict);
		return ret;
	}
	/**提交问题反馈API
	 * @param adviseInfo 请求提交的 Dictionary
	 * @param response 响应的回调函数（通知整个过程的结果或错误）
	 * @return 函数正常执行返回值为0..
	 */
	public int submitAdvise(final HashMap<String,Object> adviseInfo, final ResponseMethod<ResponseObject> response) {
		// Goes through commonSend and its busy guard with a fixed path and function key and empty
		// URI parameters.
		return commonSend("/service/general/advise", "submitOpinion", "", adviseInfo, response);
	}
	/**启动连接一个新设备
	 *  wifiName 用于连接的wifi名称
	 *  wifiPwd  用于连接的wifi密码
	 *  devSN 设备SN
	 *	waitTimeMS
	 *  int函数正常执行返回值为0... 
	 */
	public int link_start(final String wifiName, final String wifiPwd, final String devSN,final int waitTimeMS, final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The provisioning session is opened first, and if that fails the start call is
				// not attempted and nothing needs closing.
				int iRet = basicObj.bsdk_link_open(sdkfd);
				if (iRet != 0){
					response.failure(iRet);
					isRunning = false;
					return;
				}
				// waitTimeMS is passed straight to the native start call.
				iRet = basicObj.bsdk_link_start(sdkfd, wifiName, wifiPwd, devSN, waitTimeMS);
				if (iRet == 0) response.success(iRet, null);
				else {
					// 启动失败则关闭已打开的连接会话
					basicObj.bsdk_link_close(sdkfd);
					response.failure(iRet);
				}
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**停止连接设备
	 *  int函数正常执行返回值为0... 
	 */
	public int link_stop(final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// If stopping fails, the session is left open and close is not called.
				int iRet = basicObj.bsdk_link_stop(sdkfd);
				if (iRet != 0){
					response.failure(iRet);
					isRunning = false;
					return;
				}
				// Close runs only after a successful stop, and its result decides between success
				// and failure.
				iRet = basicObj.bsdk_link_close(sdkfd);
				if (iRet == 0) response.success(iRet, null);
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**启动搜索新设备
	 *  brandID 品牌ID
	 *  devType 设备类型
	 *  int函数正常执行返回值为0... 
	 */
	public int scan_start(final String brandID, final String devType, final ResponseMethod<Object> response,final ResponseDevice devResponse) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// The listener is installed before the scan session opens; if the open fails it
				// stays installed until a later scan_start or scan_stop replaces or clears it.
				deviceResponse = devResponse;
				int iRet = basicObj.bsdk_scan_open(sdkfd);
				if (iRet != 0){
					response.failure(iRet);
					isRunning = false;
					return;
				}
				// A successful start only reports success(0, null); devices then arrive one at a
				// time through scan_callback.
				iRet = basicObj.bsdk_scan_start(sdkfd,brandID,devType);
				if (iRet == 0) response.success(iRet, null);
				else {
					// 启动失败则关闭已打开的扫描会话，不再报告设备
					basicObj.bsdk_scan_close(sdkfd);
					deviceResponse = null;
					response.failure(iRet);
				}
				isRunning = false;
			}
		};
		thread.start();
		return 0;
	}
	/**停止搜索设备
	 *  int函数正常执行返回值为0... 
	 */
	public int scan_stop(final ResponseMethod<Object> response) {
		// Same busy guard as connect.
		synchronized (this) {
			if (isRunning)	return 0;
			isRunning = true;
		}
		isRunning = true;
		thread = new MyThread() {
			@Override
			public void run() {
				// If stopping fails, the session stays open and the listener stays installed.
				int iRet = basicObj.bsdk_scan_stop(sdkfd);
				if (iRet != 0){
					response.failure(iRet);
					isRunning = false;
					return;
				}
				iRet = basicObj.bsdk_scan_close(sdkfd);
				if (iRet == 0){
					// The listener is cleared only after a successful close, so later native
					// device reports are ignored by scan_callback.
					deviceResponse = null;
					response.success(iRet, null);
				}
				else response.failure(iRet);
				isRunning = false;
			}
		};
		thread.start();
		return 0;
		
	}
	
	private void loadLibrary() {
		try {
            // All three loads share one try, so the first missing library skips the rest; the
            // error is only logged, and construction continues.
            System.loadLibrary("cares");
            System.loadLibrary("curl");
            System.loadLibrary("BasicSDK_share");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.i("DeLanSDK", "libBasicSDK_share library not found"+e.getMessage());
		}
	}
	
	// 外部服务器返回结果的回调函数
    public  int  receive_callback(int errCode, int cmd, byte[] data, long userData){
		// Locks the same thread object that waitResult waits on; wait() releases that lock, which
		// lets this block run while the worker is waiting.
		synchronized (thread) {
			// Copies the reply into the shared holder before notifying; any retCode other than
			// -65535 ends the waiting loop.
			objResponse.retCode = errCode;
			objResponse.retCmd = cmd;
			objResponse.retData = data;
			thread.notify();
		}
		return 0;
    }
	// 扫描新设备的回调函数
    public int scan_callback(String remoteIP, byte[] data, long userData) {
    	// Reports that arrive while no listener is installed, such as after scan_stop, are
    	// dropped.
    	if (deviceResponse != null){
    		SmartDevice device = new SmartDevice();
    		// A fresh device is filled from the raw data and the sender's address; the parser's
    		// return code is not checked before the device is passed on.
    		SDKFunctions.parseDevice(data, device, remoteIP);
    		deviceResponse.onScanning(device);
		}
    	return 0;
    }
	// 等待结果通知的
	private void waitResult(int iRet, Thread waitThread){
		// A failed native call (iRet != 0) brings no reply, so there is nothing to wait for.
		// Otherwise blocks while objResponse.retCode still holds the -65535 mark meaning no reply
		// yet. The mark is read under the lock receive_callback takes, so a reply stored before
		// this point is not missed, and a wakeup without a reply waits again.
		// Every caller passes the thread field as waitThread, so wait() runs on the monitor taken
		// here, and receive_callback's notify() on that same object wakes it.
		if (iRet == 0) synchronized (thread) {
			// The wait sits inside the block that holds the lock on thread, as wait() requires the
			// caller to own that monitor.
			try {
				while (objResponse.retCode == -65535) waitThread.wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller then reads the -65535 mark and
				// reports failure(-65535).
				e.printStackTrace();
			}
		}
	}
}
