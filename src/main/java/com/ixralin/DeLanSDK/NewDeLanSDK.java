/*
 * Wraps a native platform SDK for an Android app. The constructor loads the native libraries,
 * opens a handle and registers receive_callback. Each public request method then queues a
 * high-priority Task whose doTask makes one native call and reports the outcome through a
 * ResponseMethod. Calls that return data first reset the shared objResponse, let receive_callback
 * fill it during the native call, and then hand retData to an SDKFunctions parser. The handle
 * sdkfd serves calls made before login, while userId, set by login, serves the rest, so login has
 * to succeed before those calls. LAN scanning and device linking report found devices through the
 * deviceResponse listener, which scan_start or link_start sets and a successful stop or a failed
 * start clears.
 */
package com.ixralin.DeLanSDK;

import android.content.Context;
import android.util.Log;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.Device.SmartDevice;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.utility.CharTools;
import com.ixralin.utility.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance owns one native handle. Every request is queued as a task except
 * checkUserInfoIntact and parseCommonResult, which run directly on the caller's thread.
 */
public class NewDeLanSDK {

	/**
	 * sdkfd holds the handle from bsdk_open. userId stays -1 until login stores whatever
	 * bsdk_login returns, and every post-login call passes it unchanged.
	 */
	private int sdkfd = -1, userId = -1;

	private BasicSDK basicObj = null;
	/**
	 * Listener for devices found by scanning or linking. While it is null, scan_callback and
	 * conf_callback parse nothing and report nothing.
	 */
	private ResponseDevice deviceResponse = null;

	private Context hostContext = null;
	/**
	 * Single result slot shared by all data-returning requests: each one resets it before its
	 * native call and receive_callback writes into it. send, commonSend and commonSendUnLogin pass
	 * this same object to success, so a later request of that kind overwrites what an earlier
	 * caller was given.
	 */
	public ResponseObject objResponse;
	/**
	 * Process-wide queue from TaskManager.getInstance; every asynchronous request in this class is
	 * submitted to it at the same priority.
	 */
	private TaskManager taskManager;

	public NewDeLanSDK(Context context) {

		hostContext = context;
		this.loadLibrary();

		// BasicSDK is given this instance, and the data callback is then registered by method name
		// on it.
		basicObj = new BasicSDK(this);
		basicObj.bsdk_init(1);

		// The handle from bsdk_open is kept for pre-login requests and for all scan and link
		// calls.
		sdkfd = basicObj.bsdk_open();
		// The callback is named here as a string, so renaming receive_callback or changing its
		// signature breaks this registration without any compile error.
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1L);

		// These starting values are never read as a result, because each data-returning request
		// resets all three fields before its native call.
		objResponse = new ResponseObject(0xFF, -65535, null);

		taskManager = TaskManager.getInstance();
	}

	/**
	 * 连接平台服务器
	 * callback：ResponseMethod<Object>
	 */
	public void connect(final String url, final String appId, final String appKey,final ResponseMethod<Object> response) {
		
		// The result arrives through the callback from the queued task, after connect has already
		// returned. Zero is reported as success, and any other value goes to failure unchanged.
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_connect(sdkfd, url, appId, appKey);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 断开平台服务器连接
	 * callback：ResponseMethod<Object>
	 */
	public void diconnect(final ResponseMethod<Object> response) {
		
		// Uses the same handle as connect and the same rule: zero means success, anything else is
		// passed through to failure.
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_disconnect(sdkfd);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 用户登录接口
	 * callback：ResponseMethod<Object>
	 */
	public void login(final String username, final String password, final String code,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The login result doubles as the session id. Zero or more is reported as success
				// with code 0. A negative value is also stored, so after a failed login userId
				// holds that error code.
				userId = basicObj.bsdk_login(sdkfd, username, password, code);
				if (userId >= 0) {
					response.success(0, null);
				}
				else {
					response.failure(userId);
				}
			}
		});
	}

	/**
	 * 用户登出接口
	 * callback：ResponseMethod<Object>
	 */
	public void logout(final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				// Logs out the session held in userId. userId itself is left unchanged here.
				int iRet = basicObj.bsdk_logout(userId);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * App对设备发控制命令接口
	 * callback：ResponseMethod<ResponseObject>
	 */
	public void send(final int cmd, final byte[] data, final String params,final ResponseMethod<ResponseObject> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Resetting retCode to the -65535 sentinel means that if receive_callback does not
				// run during bsdk_send, the check below reports failure(-65535) instead of the
				// previous request's result.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// data must not be null, because its length is read to give the byte count.
				int iRet = basicObj.bsdk_send(userId, cmd, data, data.length, params);
				if (iRet == 0) {
					// Success needs both the native return value and the callback's retCode to be
					// zero. When both are nonzero, the native value is the one reported.
					if (objResponse.retCode == 0) {
						response.success(iRet, objResponse);
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}


	/**
	 * 获取已绑定的设备列表
	 * callback：ResponseMethod<List<SmartDevice>>
	 */
	public void obtainDeviceList(final ResponseMethod<List<SmartDevice>> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Same sentinel reset as in send, so the parse below never sees the list from an
				// earlier request.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_obtainDeviceList(userId);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						
						//解析设备列表
						List<SmartDevice> devList = new ArrayList<SmartDevice>();
						// Even with retCode 0, a nonzero parser result is reported as failure and
						// the partly filled devList is dropped. For example, a parse result of 3
						// leads to failure(3).
						int iRetDev = SDKFunctions.parseDeviceList(objResponse.retData, devList);
						
						if (iRetDev == 0) {
							response.success(0, devList);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 注册接口
	 * callback：ResponseMethod<Object>
	 */
	public void registerUser(final String username,
			final String password,
			final String mobile,
			final String authCode,
			final String email,
			final String invteCode,
			final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Registration runs on sdkfd, not userId, so it works before any login.
				int iRet = basicObj.bsdk_registerUser(sdkfd, username, password, mobile, authCode, email, invteCode);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 修改用户密码接口
	 * callback：ResponseMethod<Object>
	 */
	public void modifyUserPwd(final String username, final String oldPassword,	final String newPassword, final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Runs on the logged-in session, and the user name is passed alongside it as
				// given.
				int iRet = basicObj.bsdk_modifyUserPwd(userId, username, oldPassword, newPassword);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 修改设备名
	 * callback：ResponseMethod<Object>
	 */
	public void modifyDeviceName(final String newDeviceName, final String deviceSerial,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Only the new display name is URL-encoded through CharTools. The serial is sent
				// exactly as given.
				int iRet = basicObj.bsdk_modifyDeviceName(userId, CharTools.Utf8URLencode(newDeviceName), deviceSerial);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 绑定设备
	 * callback：ResponseMethod<Object>
	 */
	public void bindDevice(final String deviceName, final String deviceSerial, final String devicePasswd,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// As with renaming, the device name is URL-encoded and the serial and password are
				// passed unchanged.
				int iRet = basicObj.bsdk_bindDevice(userId, CharTools.Utf8URLencode(deviceName), deviceSerial, devicePasswd);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 解除绑定设备
	 * callback：ResponseMethod<Object>
	 */
	public void unbindDevice(final String deviceSerial, final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The device is identified only by its serial within the current session.
				int iRet = basicObj.bsdk_unbindDevice(userId, deviceSerial);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 查询自己的分享信息
	 * callback：ResponseMethod<List<HashMap<String, Object>>>
	 */
	public void obtainMineShare(final String deviceSerial, final String applianceSerial, final ResponseMethod<List<HashMap<String, Object>>> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// Filters by device and appliance serial. The reply is parsed below by
				// parseMineShareList into one map per entry.
				int iRet = basicObj.bsdk_obtainMineShare(userId, deviceSerial, applianceSerial);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						//解析分享列表
						List<HashMap<String, Object>> devList = new ArrayList<HashMap<String,Object>>();
						int iRetDev = SDKFunctions.parseMineShareList(objResponse.retData, devList);
						
						if (iRetDev == 0) {
							response.success(0, devList);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 查询其他人分享的设备
	 * callback：ResponseMethod<List<HashMap<String, Object>>>
	 */
	public void obtainOthersShare(final ResponseMethod<List<HashMap<String, Object>>> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// No filter arguments are sent. The reply uses parseOtherShareList, a different
				// parser from the one in obtainMineShare.
				int iRet = basicObj.bsdk_obtainOthersShare(userId);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						//解析分享列表
						List<HashMap<String, Object>> devList = new ArrayList<HashMap<String,Object>>();
						int iRetDev = SDKFunctions.parseOtherShareList(objResponse.retData, devList);
						
						if (iRetDev == 0) {
							response.success(0, devList);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 添加分享
	 * callback：ResponseMethod<Object>
	 */
	public void addShare(final String toUser,
			final String deviceSerial,
			final String applianceSerial,
			final int shareType,
			final String startTime,
			final String endTime,
			final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// All share parameters are forwarded to the native call unchanged, with shareType
				// as an int and the times as strings.
				int iRet = basicObj.bsdk_addShare(userId, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime, "");
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 删除分享
	 * callback：ResponseMethod<Object>
	 */
	public void delShare(final String shareId, final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The share is identified only by shareId within the current session.
				int iRet = basicObj.bsdk_delShare(userId, shareId);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 查询天气
	 * callback：ResponseMethod<HashMap<String, Object>>
	 */
	public void queryWeather(final String province, final String city, final String district,final ResponseMethod<HashMap<String, Object>> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {

				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// Weather needs the logged-in session; the three location strings are passed
				// without encoding.
				int iRet = basicObj.bsdk_queryWeather(userId, province, city, district);
				
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						//解析天气数据
						HashMap<String, Object> weatherDict = new HashMap<String, Object>();
						// parseWeather fills the map, and success receives the map rather than
						// objResponse.
						int iRetDev = SDKFunctions.parseWeather(objResponse.retData, weatherDict);
						
						if (iRetDev == 0) {
							response.success(0, weatherDict);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 通过Email密码重置
	 * callback：ResponseMethod<Object>
	 */
	public void resetPasswordByEmail(final String userName, final String email,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Password reset by email runs before login, on sdkfd.
				int iRet = basicObj.bsdk_resetPasswordByEmail(sdkfd, userName, email);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 通过Email重发激活
	 * callback：ResponseMethod<Object>
	 */
	public void reActiveByEmail(final String userName, final String email,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Like the reset above, this runs on sdkfd and does not need userId.
				int iRet = basicObj.bsdk_reActiveByEmail(sdkfd, userName, email);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 检查App版本
	 * callback：ResponseMethod<Object>
	 */
	public void checkAppVersion(final String packageName, final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The version check uses only the package name and the pre-login handle.
				int iRet = basicObj.bsdk_checkAppVersion(sdkfd, packageName);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 网络检测
	 * callback：ResponseMethod<Object>
	 */
	public void networkTest(final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Network test on the pre-login handle. It returns no data, only the native result
				// code.
				int iRet = basicObj.bsdk_networkTest(sdkfd);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 下载图形验证码
	 * callback：ResponseMethod<Object>
	 */
	public void obtainImageAuthCode(final String corpId, final String operType,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Only the native result code is reported. Any image data is not passed to this
				// callback.
				int iRet = basicObj.bsdk_obtainImageAuthCode(sdkfd, corpId, operType);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 下载短信验证码
	 * callback：ResponseMethod<Object>
	 */
	public void obtainSMSAuthCode(final int operType, final String phoneNumber, final String imgCode,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// operType is an int here, while obtainImageAuthCode takes it as a string.
				int iRet = basicObj.bsdk_obtainSMSAuthCode(sdkfd, operType, phoneNumber, imgCode);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 通过手机密码重置
	 * callback：ResponseMethod<Object>
	 */
	public void resetPasswordByPhone(final String userName,final String newPasswd, final String phoneNumber, final String verifyCode,
			final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Reset by phone runs on sdkfd with the verification code from obtainSMSAuthCode's
				// flow.
				int iRet = basicObj.bsdk_resetPasswordByPhone(sdkfd, userName, newPasswd, phoneNumber, verifyCode);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 修改手机号
	 * callback：ResponseMethod<Object>
	 */
	public void modiPhoneNumber(final String userName, final String password, final String phoneNumber,
			final String verifyCode,
			final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// Changing the phone number needs the session, the user name and the password
				// together.
				int iRet = basicObj.bsdk_modiPhoneNumber(userId, userName, password, phoneNumber, verifyCode);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 * callback：ResponseMethod<HashMap<String, Object>>
	 */
	public void obtainUserInfo(final ResponseMethod<HashMap<String, Object>> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// Uses the same sentinel-then-parse sequence as obtainDeviceList, with
				// parseUserInfo filling a single map.
				int iRet = basicObj.bsdk_obtainUserInfo(userId);
				
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						//解析用户信息
						HashMap<String, Object> userDict = new HashMap<String, Object>();
						int iRetDev = SDKFunctions.parseUserInfo(objResponse.retData, userDict);
						
						if (iRetDev == 0) {
							response.success(0, userDict);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 检查用户信息是否完整（同步调用，返回底层结果码）
	 */
	public int checkUserInfoIntact() {
		
		// Runs synchronously and returns the native code as is. Before a successful login it
		// passes -1 as userId.
		return basicObj.bsdk_checkUserInfoIntact(userId);
	}

	/**
	 * 修改用户信息
	 * callback：ResponseMethod<Object>
	 */
	public void modiUserInfo(final String password, final HashMap<String, Object> userInfo,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// SDKFunctions packs the map into one string under the function name modUseInfo
				// before the call.
				String usInfo = SDKFunctions.packageParmasData("modUseInfo", userInfo);
				
				int iRet = basicObj.bsdk_modiUserInfo(userId, password, usInfo);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 更新头像
	 * callback：ResponseMethod<Object>
	 */
	public void updateUserAvatar(final String picType, final byte[] picBuf,final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// picBuf must not be null, because its length is sent as the size.
				int iRet = basicObj.bsdk_updateUserAvatar(userId, picType, picBuf, picBuf.length);
				if (iRet == 0) {
					response.success(iRet, null);
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}


	/**
	 * 通用发送接口
	 * callback：ResponseMethod<ResponseObject>
	 */
	public void commonSend(final String uri, final String funcName, final String uriParams, final HashMap<String, Object> dataDict, final ResponseMethod<ResponseObject> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The sentinel reset happens before packing, so a packing exception leaves
				// objResponse already cleared.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				// getBytes() encodes with the platform default charset, which is UTF-8 on Android.
				// The byte count, not the string length, is passed as the size.
				byte[] pDatBuf = SDKFunctions.packageParmasData(funcName, dataDict).getBytes();
				int iRet = basicObj.bsdk_commonSend(userId, uri, funcName, uriParams, pDatBuf, pDatBuf.length);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						//解析通用返回数据包
						int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
						if (iRetDev == 0) {
							response.success(0, objResponse);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 通用发送未登录接口
	 * callback：ResponseMethod<ResponseObject>
	 */
	public void commonSendUnLogin(final String uri, final String funcName, final String uriParams, final HashMap<String, Object> dataDict, final ResponseMethod<ResponseObject> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				
				byte[] pDatBuf = SDKFunctions.packageParmasData(funcName, dataDict).getBytes();
				// Uses sdkfd instead of userId, so this path works without a login.
				int iRet = basicObj.bsdk_commonSendUnLogin(sdkfd, uri, funcName, uriParams, pDatBuf, pDatBuf.length);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						// Logs the payload, decoded with the default charset, under the tag xd
						// before it is parsed.
						Log.i("xd", "data:" + new String(objResponse.retData));
						//解析通用返回数据包
						int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
						if (iRetDev == 0) {
							response.success(0, objResponse);
						}
						else {
							response.failure(iRetDev);
						}
					}
					else {
						response.failure(objResponse.retCode);
					}
				}
				else {
					response.failure(iRet);
				}
			}
		});
	}

	/**
	 * 解析通用接口返回后的数据
	 */
	public int parseCommonResult(byte[] data, List<HashMap<String, Object>> retDict) {
		// Parses a byte array such as the retData that commonSend hands to success. It fills
		// retDict and returns SDKFunctions' code.
		return SDKFunctions.parseCommonSend(data, retDict);
	}

	/**
	 * 提交意见
	 * callback：ResponseMethod<ResponseObject>
	 */
	public void submitAdvise(HashMap<String, Object> adviseInfo, final ResponseMethod<ResponseObject> response) {
		// Goes through commonSend, including the shared objResponse, with a fixed uri and function
		// name and an empty uri parameter string.
		this.commonSend("/service/general/advise", "submitOpinion", "", adviseInfo, response);
	}


	public void link_start(final String wifiName, final String wifiPwd, final String devSN, final int waitTimeMS,final ResponseMethod<Object> response, ResponseDevice devResponse) {
		
		// Set on the caller's thread before the task runs, while scan_start sets it inside its
		// task. Until link_stop or a failed start clears it, scan_callback and conf_callback
		// report to it.
		this.deviceResponse = devResponse;
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				// The link session is opened first. If opening fails, nothing is started and no
				// close is attempted.
				int iRet = basicObj.bsdk_link_open(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
				}
				else {
					// waitTimeMS is passed to the native start unchanged, together with the Wi-Fi
					// credentials and the device serial.
					iRet = basicObj.bsdk_link_start(sdkfd, wifiName, wifiPwd, devSN, waitTimeMS);
					if (iRet == 0) {
						response.success(iRet, null);
					}
					else {
						// 启动失败则关闭已打开的连接会话，不再报告设备
						basicObj.bsdk_link_close(sdkfd);
						deviceResponse = null;
						response.failure(iRet);
					}
				}
			}
		});
	}

	public void link_stop(final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				// Stops first, then closes. If the stop fails, the close is skipped and the
				// listener stays registered.
				int iRet = basicObj.bsdk_link_stop(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
				}
				else {
					iRet = basicObj.bsdk_link_close(sdkfd);
					if (iRet == 0) {
						// 与scan_stop一样，关闭后清除link_start注册的设备回调
						deviceResponse = null;
						response.success(iRet, null);
					}
					else {
						response.failure(iRet);
					}
				}
			}
		});
	}

	//扫描局域网内设备
	public void scan_start(final String brandID, final String devType,final ResponseMethod<Object> response, final ResponseDevice devResponse) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				
				//注册扫描回调
				deviceResponse = devResponse;
				
				// Unlike link_start, the listener is set inside the task, so it is already set
				// when bsdk_scan_open runs. It stays set if that call fails.
				int iRet = basicObj.bsdk_scan_open(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
				}
				else {
					
					// brandID and devType are forwarded unchanged to the native scan filter.
					iRet = basicObj.bsdk_scan_start(sdkfd, brandID, devType);
					if (iRet == 0) {
						response.success(iRet, null);
					}
					else {
						// 启动失败则关闭已打开的扫描会话，不再报告设备
						basicObj.bsdk_scan_close(sdkfd);
						deviceResponse = null;
						response.failure(iRet);
					}
				}
			}
		});
	}

	public void scan_stop(final ResponseMethod<Object> response) {
		
		this.taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			
			@Override
			protected void doTask() {
				// Same stop-then-close order as link_stop, on the same handle.
				int iRet = basicObj.bsdk_scan_stop(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
				}
				else {
					iRet = basicObj.bsdk_scan_close(sdkfd);
					if (iRet == 0) {
						// The listener is cleared only after a successful close. A failed close
						// leaves it active.
						deviceResponse = null;
						response.success(iRet, null);
					}
					else {
						response.failure(iRet);
					}
				}
			}
		});
	}


	private void loadLibrary() {
		
		try {
			// If one load throws, the catch ends the block, so the libraries after it are not
			// tried. The error is only printed and construction continues.
			System.loadLibrary("cares");
			System.loadLibrary("curl");
			System.loadLibrary("BasicSDK_share");
		}
		catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	// 平台返回结果的回调函数（bsdk_setDataCallback注册），在native调用返回前填好objResponse
	public int receive_callback(int errCode, int cmd, byte[] data, long userData) {
		// All three fields are overwritten, so if several callbacks arrive during one request, the
		// last one wins. The waiting task reads them once the native call returns, and 0 is
		// returned to the native caller.
		objResponse.retCode = errCode;
		objResponse.retCmd = cmd;
		objResponse.retData = data;
		return 0;
	}

	public int scan_callback(String remoteIP, byte[] data, long userData) {

		// A fresh SmartDevice is built for each packet from the payload and the sender's address,
		// then reported through onScanning.
		if (deviceResponse != null) {
			SmartDevice device = new SmartDevice();
			SDKFunctions.parseDevice(data, device, remoteIP);
			deviceResponse.onScanning(device);
		}
		return 0;
	}

	public int conf_callback(String remoteIP, byte[] data, long userData) {

		// Configuration replies go through the same parsing and the same onScanning listener as
		// scan replies, so the listener cannot tell which path a device came from.
		if (deviceResponse != null) {
			
			SmartDevice device = new SmartDevice();
			SDKFunctions.parseDevice(data, device, remoteIP);
			deviceResponse.onScanning(device);
		}
		return 0;
	}


}
