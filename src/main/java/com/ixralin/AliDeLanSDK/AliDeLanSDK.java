/*
 * Connects an app to two back ends and reports every result through ResponseMethod callbacks. One
 * is a BasicSDK channel, addressed by the descriptor opened in the constructor, that handles
 * device, account, sharing, Wi-Fi pairing and LAN scanning work. The other is the AlibabaSDK cloud
 * channel, which handles login and logout over RPC. connect must succeed first: it stores the
 * signing keys and enables login, and login stores the userId that later BasicSDK calls pass. Most
 * other operations claim one shared busy flag, run the BasicSDK call on a worker MyThread and
 * return 0 at once. Query operations also reset the shared objResponse and block until
 * receive_callback fills it and notifies the waiting worker.
 */
package com.ixralin.AliDeLanSDK;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.cchannel.core.task.RunnableCallbackAdapter;
import com.alibaba.cchannel.plugin.CloudPushService;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.alibaba.cchannel.rpc.plugin.RpcService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseDevice;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.DeLanSDK.ResponseObject;
import com.ixralin.Device.SmartDevice;
import com.ixralin.Encrypt.MD5;
import com.ixralin.utility.MyThread;
import com.ixralin.utility.SDKFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AliDeLanSDK {

	/**
	 * Descriptor returned by bsdk_open in the constructor; the registration, pairing, scanning and
	 * similar calls address the channel through it.
	 */
	private int sdkfd=-1;
	/**
	 * Stays -1 until a login reply is parsed; most account, device and share calls pass it, so
	 * those calls need a prior successful login.
	 */
	private int userId=-1;
	/**
	 * appId is sent in the login query string, while appKey only enters the login signature; both
	 * are set by connect.
	 */
	private String appId="";
	private String appKey="";
	private NewDeLanSDK dlSDK=null;
	private BasicSDK basicObj=null;
	private MyThread thread;
	/**
	 * One busy flag for all threaded operations: while it is true, any new request returns 0
	 * without starting work and without ever calling its callback.
	 */
	private volatile Boolean isRunning=false;
	/**
	 * Listener for devices found by a LAN scan; scan_callback forwards results only while this is
	 * non-null.
	 */
	private ResponseDevice deviceResponse=null;
	/**
	 * Single reply slot shared by all requests and filled by receive_callback; retCode -65535
	 * marks that no reply has arrived yet.
	 */
	private ResponseObject objResponse;
	private Context hostContext=null;
	
	/**
	 * Becomes true only when cloud push registration succeeds inside connect; login refuses to run
	 * until then.
	 */
	private Boolean isInitOK=false;
	private static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	private static final String TAG = "AliDeLanSDK";
	
	private Boolean isLogin=false;
	
	/**
	 * Cloud command identifiers; aliSend places a command's ordinal in retCmd of the reply it
	 * builds, e.g. HTTP_LOGIN gives 0 and HTTP_LOGOUT gives 15.
	 */
	public enum HTTP_INNER_COMMAND
	{
		HTTP_LOGIN,   				//登录
		HTTP_REGISTER,   				//注册用户
		HTTP_ADD_DEVICE,   				//注册设备
		HTTP_MODI_DEIVCE,   				//修改设备 
		HTTP_ADD_SUB_DEVICE,   				//添加子设备 
		HTTP_MODI_SUB_DEVICE,   				//修改子设备 
		HTTP_CONTROL,  					//模拟按键                   
		HTTP_MODI_PASSWORD,   			//修改密码                 
		HTTP_QUERY_ONLINE,  				//在线状态查询         
		HTTP_QUERY_POWER, 			//查询用电量           
		HTTP_QUERY_ORDER_TIME,  		//查询预约状态     
		HTTP_SET_ORDER_TIME,              //设置预约时间
		HTTP_RESETPWDBYEMAIL,				// 邮件重置密码
		HTTP_REACTIVEBYEMAIL,				// 邮件重新激活
		HTTP_NETWORK_TEST,				// 网络测试
		HTTP_LOGOUT,
	}	
	
	/**
	 * Maps a command to its server path; HTTP_ADD_DEVICE and HTTP_MODI_DEIVCE have no case, so
	 * they fall to default and yield an empty string.
	 */
	private String getUrlLocation( HTTP_INNER_COMMAND value)
	{
		String urlLoca = "";
		switch (value) 
		{
		case HTTP_LOGIN:
			urlLoca = "/v2/user/login";
			break;
		case HTTP_REGISTER:
			urlLoca = "/v2/pub/register";
			break;
		case HTTP_ADD_SUB_DEVICE:
			urlLoca = "/v2/dev/control";
			break;
		case HTTP_MODI_SUB_DEVICE:
			urlLoca = "/v2/dev/control_local";
			break;

		// The four control and scheduling commands share one path, so the server must tell them
		// apart by their parameters.
		case HTTP_CONTROL: 
		case HTTP_QUERY_POWER:
		case HTTP_QUERY_ORDER_TIME:
		case HTTP_SET_ORDER_TIME:
			urlLoca = "/V2/ServiceProvider";
			break;
			
		case HTTP_MODI_PASSWORD:
			urlLoca = "/V2/PasswordChange";
			break;
		case HTTP_QUERY_ONLINE:
			urlLoca = "/v2/dev/control_child";
			break;
		case HTTP_RESETPWDBYEMAIL:
			urlLoca = "/v2/pub/resetPaswordByEmail";
			break;
		case HTTP_REACTIVEBYEMAIL:
			urlLoca = "/v2/pub/reActiveByEmail";
			break;
		case HTTP_NETWORK_TEST:
			urlLoca = "/v2/qualitytest";
			break;
		case HTTP_LOGOUT:
			urlLoca = "/v2/user/logout";
			break;
		default:
			break;
		}

		return urlLoca;
	}

	public AliDeLanSDK(Context context)
	{
		this.hostContext = context;
		// Creates the BasicSDK channel before any request can be made; every other method uses
		// basicObj or sdkfd from here.
		dlSDK=new NewDeLanSDK(context);
		
		basicObj = new BasicSDK(this);
		// Init must come before open, and open must come before setDataCallback, because the
		// callback is registered against the returned descriptor.
		basicObj.bsdk_init(1);
		sdkfd = basicObj.bsdk_open();
		// Registers this object's receive_callback by name with userData 1, so replies on sdkfd
		// are delivered to receive_callback, which wakes the worker waiting in waitResult.
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1L);
		// retCode starts at the -65535 sentinel, so a waitResult before any reply keeps waiting
		// instead of reading stale data.
		objResponse = new ResponseObject(0xff, -65535, null);
		this.isInitOK = false;//阿里云SDK初始化标记
	}
	
	/**
	 * Returns 0 immediately; the outcome arrives only through res, once the cloud SDK has
	 * initialized and push registration has finished.
	 */
	public int connect(String url,String AKey,String ASecret,ResponseMethod<Object> res)
	{
		final ResponseMethod<Object> response=res;
		this.appId = AKey;
		this.appKey = ASecret;
		final String urlStr=url;
		// The BasicSDK connect runs on its own thread so the caller is not blocked; it is kept in
		// the shared thread field, which receive_callback later locks on.
		thread=new MyThread()
		{
			public void run()
			{
				basicObj.bsdk_connect(sdkfd, urlStr, appId, appKey);// BasicSDK通道也需连接
			}
		};
		thread.start();

		// Cloud initialization is asynchronous; res is told success only after the nested push
		// registration also succeeds, so it fires once per connect attempt.
		AlibabaSDK.asyncInit(this.hostContext, new InitResultCallback() {
			@Override
			public void onSuccess() {
				 Log.d(TAG, "init onesdk success");
				 CloudPushService cps = AlibabaSDK.getService(CloudPushService.class);

				// A missing push service is reported as failure code -1, the same as a failed
				// registration.
				if(cps != null){
					cps.register(hostContext, new RunnableCallbackAdapter<Void>() {
						@Override
						public void onSuccess(Void v) {
							Log.d("CCP","init cloudchannel success");
							isInitOK = true;
							response.success(0, null);
						}
						@Override
						public void onFailed(Exception exception) {
							Log.d("CCP","init cloudchannel failed");
							isInitOK = false;
							response.failure(-1);
						}
					});
				}else{
					Log.i("CCP", "CloudPushService is null");
					isInitOK = false;
					response.failure(-1);
				} 
			}

			@Override
			public void onFailure(int code, String message) {
				Log.e(TAG, "init onesdk failed : " + message);
				isInitOK = false;//初始化失败
				response.failure(code);
			}
		});
		
		return 0;
	}
	public int diconnect(ResponseMethod<Object> res)
	{
		return 0;
	}

	/**
	 * Returns -1 at once, without calling respon, while connect has not completed; otherwise
	 * returns aliSend's 0 and reports through respon. Unlike most operations, it does not check or
	 * set the busy flag.
	 */
	public int login(String account,String password,String smsCode,ResponseMethod<Object> respon)
	{
		 if (!this.isInitOK)
		 {
			 return -1;
		 }
		final ResponseMethod<Object> response = respon;
		final String username=account;
		final String pwd = password;
		int ret = -1;

		Log.i("DeLanSDK", "login username:"+ username);
		String urlLoca = getUrlLocation(HTTP_INNER_COMMAND.HTTP_LOGIN);

		// Builds the query: username and smsCode are URI-encoded, stamp is the current local time
		// from getCurStampTime, and client=1 and ver=2.0 are fixed.
		String UrlPara=String.format("appId=%s&username=%s&stamp=%s&client=%d&ver=%s&format=xml&simple=0&authCode=%s",
		 this.appId, Uri.encode(username),getCurStampTime(), 1,
		 "2.0",Uri.encode(smsCode));

		 // The password is hashed before signing, so the plain password never enters any string
		 // built here.
		 String md5Pwd = MD5.getMD5String(pwd);

		 // Signature input is path?query followed by appKey and then the password hash, e.g.
		 // "/v2/user/login?appId=A&...&authCode=c" + key + md5pwd; its MD5 becomes the sign
		 // parameter.
		 String strSignData=String.format("%s?%s%s%s", urlLoca, UrlPara, this.appKey, md5Pwd);

		 String strUrl=String.format("%s?%s&sign=%s", urlLoca, UrlPara,MD5.getMD5String(strSignData));// appKey和密码只参与签名，不随请求发出

		ret = aliSend(HTTP_INNER_COMMAND.HTTP_LOGIN, strUrl, "loginOn", "",  0,new ResponseMethod<ResponseObject>()
		{
		         @Override  
		         public void success(int errCode,ResponseObject retObject)
				{
					// The reply body is read as a decimal number and becomes the userId for later
					// calls; a non-numeric body makes parseInt throw NumberFormatException inside
					// this callback.
					userId = Integer.parseInt(new String(retObject.retData));// 登录成功返回userId
					response.success(0, null);
		         } 
		         @Override  
		         public void failure(int code)
		         { 
					response.failure(code);
				} 
		});
		return ret;
	}

	/**
	 * Skips the connect check and the busy flag; the result is reported only through respon.
	 */
	public int logout(ResponseMethod<Object> respon)
	{
		final ResponseMethod<Object> response=respon;
		String strUrl="";
		int ret = 0;
		String urlLoca = getUrlLocation(HTTP_INNER_COMMAND.HTTP_LOGOUT);

		// The path is part of the string that is signed, e.g. userId 42 gives
		// "/v2/user/logout?userid=42&sessionId=sessionid&funName=logout", whose MD5 is appended as
		// sign with no key mixed in.
		String UrlPara=String.format("%s?userid=%s&sessionId=%s&funName=logout",urlLoca,userId,"sessionid");

		 String strSignData=MD5.getMD5String(UrlPara);

		 strUrl=String.format("%s&sign=%s", UrlPara,strSignData);
		
		 ret = aliSend(HTTP_INNER_COMMAND.HTTP_LOGOUT, strUrl, "logout", "",  0,new ResponseMethod<ResponseObject>()
			{
			         @Override  
			         public void success(int errCode,ResponseObject retObject)
					{
						response.success(0, null);
			         } 
			         @Override  
			         public void failure(int code)
			         { 
						response.failure(code);
					} 
			});
		

		return ret;
	}
	/**
	 * Sends a raw command and its payload for the logged-in user; it returns 0 both when the
	 * request is accepted and when it is dropped because another task is running.
	 */
	public int send(int cmd, byte[] data,String params, ResponseMethod<ResponseObject> r)
	{
		final ResponseMethod<ResponseObject> response=r;
		final byte[] pData=data;
		final int nCmd=cmd;
		final String paramsStr = params;

		
		// Checking and claiming the flag under one lock keeps two callers from both starting a
		// worker; the flag is released at the end of the worker's run.
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// The slot must be reset before the native call, because the reply may arrive
				// before waitResult starts and has to be told apart from an earlier reply.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				// data must be non-null, since its length is read here and passed to bsdk_send.
				Log.i("DeLanSDK", "send: cmd="+nCmd+",data:"+pData.length);
				int iRet=basicObj.bsdk_send(userId,nCmd,pData,pData.length,paramsStr);
				waitResult(iRet,thread);
				Log.i("DeLanSDK", "recv: cmd="+objResponse.retCmd+",data:"+(objResponse.retData == null ? 0 : objResponse.retData.length));
				
				// Three outcomes: a nonzero iRet from the call itself, a nonzero retCode from the
				// reply, or success. Each error code is passed to failure unchanged.
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						// Hands over the shared objResponse itself, and the next request resets
						// its fields, so the callback should copy whatever it needs to keep.
						response.success(iRet, objResponse);
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				// The flag is cleared only after the callback returns, so a new request issued
				// from inside the callback is still dropped as busy.
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}

	public int obtainDeviceList(ResponseMethod<List<SmartDevice>> r)
	{
		final ResponseMethod<List<SmartDevice>> response=r;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				// Needs the userId from login; the device data comes back through receive_callback
				// rather than as the return value.
				int iRet=basicObj.bsdk_obtainDeviceList(userId);
				waitResult(iRet,thread);
				
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						List<SmartDevice>  devList = new ArrayList<SmartDevice>();
						
						// Parses the reply bytes into devList; a nonzero parse result is reported
						// as the failure code instead of passing on a partial list.
						int iRetDev=SDKFunctions.parseDeviceList(objResponse.retData,devList);
						Log.i("DeLanSDK", "obtainDeviceList:"+devList.size());
						if(iRetDev==0)
						{
							response.success(0, devList);
						}
						else
						{
							response.failure(iRetDev);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int registerUser(String userName,String passwd,String phoneNumber,String verify_code,String emailAddress,String invitationCode,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String  username=userName;
		final String password=passwd;
		final String mobile=phoneNumber;
		final String authCode=verify_code;
		final String email=emailAddress;
		final String invteCode=invitationCode;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Registration addresses the channel by sdkfd, not userId, so it works before
				// login; the result is just the call's return code, with no wait for a reply.
				int iRet=basicObj.bsdk_registerUser(sdkfd,username, password, mobile, authCode, email, invteCode);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int modifyUserPwd(String userName,String oldPass,String passwd,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String userName_s=userName;
		final String oldPass_s=oldPass;
		final String passwd_s=passwd;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Account and device changes pass the logged-in userId and report only the call's
				// return code; no reply data is read.
				int iRet=basicObj.bsdk_modifyUserPwd(userId, userName_s, oldPass_s, passwd_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int modifyDeviceName(String newDevName,String devSerialID,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String newDevName_s=newDevName;
		final String devSerialID_s=devSerialID;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Same flow as modifyUserPwd: the call's return code alone decides success or
				// failure.
				int iRet=basicObj.bsdk_modifyDeviceName(userId, newDevName_s, devSerialID_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int bindDevice(String  devName,String devSerialID,String devPass,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String devName_s=devName;
		final String devSerialID_s=devSerialID;
		final String devPass_s=devPass;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				Log.i("DeLanSDK", "bindDevice: name="+devName_s+",serial="+devSerialID_s);
				// Binding reports success only on a zero return; no device data is passed to the
				// callback.
				int iRet=basicObj.bsdk_bindDevice(userId, devName_s,  devSerialID_s,devPass_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int  unbindDevice(String devSerialID,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String devSerialID_s=devSerialID;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Unbinding uses the logged-in user and the device serial only.
				int iRet=basicObj.bsdk_unbindDevice(userId, devSerialID_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int obtainMineShare(String devSerialID,String subDevID,final ResponseMethod<List<HashMap<String,Object>>> r)
	{
		final ResponseMethod<List<HashMap<String,Object>>> response=r;
		final String devSerialID_s=devSerialID;
		final String subDevID_s=subDevID;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				// Reads the shares the user has granted for one device and sub-device; the reply
				// is parsed by parseMineShareList into one map per share.
				int iRet=basicObj.bsdk_obtainMineShare(userId, devSerialID_s,subDevID_s);
				waitResult(iRet,thread);
				
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						List<HashMap<String,Object>>  devList = new ArrayList<HashMap<String,Object>>();
						
						int iRetDev=SDKFunctions.parseMineShareList(objResponse.retData,devList);
						Log.i("DeLanSDK", "obtainMineShare:"+devList.size());
						if(iRetDev==0)
						{
							response.success(0, devList);
						}
						else
						{
							response.failure(iRetDev);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int obtainOthersShare(ResponseMethod<List<HashMap<String,Object>>> r)
	{
		final ResponseMethod<List<HashMap<String,Object>>> response=r;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				// Reads shares other users have granted to this user; unlike obtainMineShare it
				// takes no device filter.
				int iRet=basicObj.bsdk_obtainOthersShare(userId);
				waitResult(iRet,thread);
				
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						List<HashMap<String,Object>>  devList = new ArrayList<HashMap<String,Object>>();
						
						int iRetDev=SDKFunctions.parseOtherShareList(objResponse.retData,devList);
						Log.i("DeLanSDK", "obtainOthersShare:"+devList.size());
						if(iRetDev==0)
						{
							response.success(0, devList);
						}
						else
						{
							response.failure(iRetDev);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int  addShare(String usrID,String devSerialID,String subDevID,int shareType,String shareBeginTime,String shareEndTime,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final String  usrID_s=usrID;
		final String  devSerialID_s=devSerialID;
		final String  subDevID_s=subDevID;
		final int  shareType_s=shareType;
		final String  shareBeginTime_s=shareBeginTime;
		final String  shareEndTime_s=shareEndTime;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// The share period strings are passed through as given; the trailing argument is
				// always an empty string here.
				int iRet=basicObj.bsdk_addShare(userId, usrID_s,devSerialID_s,  subDevID_s,  shareType_s,  shareBeginTime_s, shareEndTime_s,"");
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int delShare(String shareID,ResponseMethod<Object> r)
	{
		final  ResponseMethod<Object> response=r;
		final  String shareID_s=shareID;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Deletes a share by its identifier, reporting only the return code.
				int iRet=basicObj.bsdk_delShare(userId, shareID_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int  queryWeather(String province,String city,String district,final ResponseMethod<HashMap<String,Object>> r)
	{
		final   ResponseMethod<HashMap<String,Object>> response=r;
		final  String province_s=province;
		final  String city_s=city;
		final  String district_s=district;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				// The location strings go to the native call unchanged; the weather reply is
				// parsed into a single map, not a list.
				int iRet=basicObj.bsdk_queryWeather(userId, province_s, city_s, district_s);
				waitResult(iRet,thread);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						HashMap<String,Object>  weatherDict= new HashMap<String,Object>();
						
						int iRetDev=SDKFunctions.parseWeather(objResponse.retData,weatherDict);
						Log.i("DeLanSDK", "queryWeather:"+weatherDict.size());
						if(iRetDev==0)
						{
							response.success(0, weatherDict);
						}
						else
						{
							response.failure(iRetDev);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int resetPasswordByEmail(String userName,String email,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String userName_s=userName;
		final  String email_s=email;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Uses sdkfd instead of userId, so it can run without a logged-in session.
				int iRet=basicObj.bsdk_resetPasswordByEmail(sdkfd, userName_s, email_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}	
	
	public  int reActiveByEmail(String userName,String email,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String userName_s=userName;
		final  String email_s=email;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Like resetPasswordByEmail, it needs no login and reports only the return code.
				int iRet=basicObj.bsdk_reActiveByEmail(sdkfd, userName_s, email_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int checkAppVersion(String packageName,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String packageName_s=packageName;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Only the return code reaches the callback; no version details are passed on.
				int iRet=basicObj.bsdk_checkAppVersion(sdkfd, packageName_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int networkTest(ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Success means the native test call returned 0; no measurement data is returned.
				int iRet=basicObj.bsdk_networkTest(sdkfd);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int obtainImageAuthCode(String corpID,String operType,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String corpID_s=corpID;
		final  String  operType_s=operType;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// The callback gets null data on success, so this call does not pass any image
				// content to the caller.
				int iRet=basicObj.bsdk_obtainImageAuthCode(sdkfd, corpID_s, operType_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}	
	
	public  int obtainSMSAuthCode(int operType,String phoneNumber,String pixCode,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  int  operType_s=operType;
		final  String  phoneNumber_s=phoneNumber;
		final  String pixCode_s=pixCode;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Uses sdkfd, so a code can be requested before login, e.g. for registerUser or
				// resetPasswordByPhone.
				int iRet=basicObj.bsdk_obtainSMSAuthCode(sdkfd, operType_s, phoneNumber_s, pixCode_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public  int resetPasswordByPhone(String userName,String password,String phoneNumber,String sms,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String  userName_s=userName;
		final  String  password_s=password;
		final  String ohoneNumber_s=phoneNumber;
		final  String   sms_s=sms;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Resetting by phone needs no login, since it passes sdkfd rather than userId.
				int iRet=basicObj.bsdk_resetPasswordByPhone(sdkfd, userName_s, password_s, ohoneNumber_s, sms_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}

	
	public  int modiPhoneNumber(String userName,String password,String phoneNumber,String sms,ResponseMethod<Object> r)
	{
		final   ResponseMethod<Object> response=r;
		final  String  userName_s=userName;
		final  String  password_s=password;
		final  String ohoneNumber_s=phoneNumber;
		final  String   sms_s=sms;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Changing the phone number needs the logged-in userId, unlike
				// resetPasswordByPhone.
				int iRet=basicObj.bsdk_modiPhoneNumber(userId, userName_s, password_s, ohoneNumber_s, sms_s);
				if (iRet == 0) {
					response.success(iRet, null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int obtainUserInfo(ResponseMethod<HashMap<String,Object>> r)
	{
		final ResponseMethod<HashMap<String,Object>> response=r;
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			
			public void run()
			{
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				// The reply is parsed into one map of user fields; an empty map with a zero parse
				// result still counts as success.
				int iRet=basicObj.bsdk_obtainUserInfo(userId);
				waitResult(iRet,thread);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						HashMap<String,Object>  userDict = new HashMap<String,Object>();
						
						int iRetDev=SDKFunctions.parseUserInfo(objResponse.retData,userDict);
						Log.i("DeLanSDK", "obtainUserInfo:"+userDict.size());
						if(iRetDev==0)
						{
							response.success(0, userDict);
						}
						else
						{
							response.failure(iRetDev);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	/**
	 * Runs synchronously on the caller's thread and ignores the busy flag, returning the native
	 * result directly.
	 */
	public int checkUserInfoIntact()
	{
		return this.basicObj.bsdk_checkUserInfoIntact( this.userId);
	}
	
	public int modiUserInfo(String password,HashMap<String,Object> userInfo,ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final HashMap<String,Object> userInfo_s=userInfo;
		final String  password_s=password;
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			
			public void run()
			{
				// The map is packed under the modUseInfo function name on the worker thread, so it
				// should not be changed until the callback fires.
				String usInfo=SDKFunctions.packageParmasData("modUseInfo",userInfo_s);
				int iRet=basicObj.bsdk_modiUserInfo(userId,password_s,usInfo);
						
				if (iRet == 0) {
					response.success(iRet,null);
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		thread.start();
		return 0;
	}
	
	public int updateUserAvatar(String instruction,byte[] data,ResponseMethod<Object> r)
	{
		return 0;
	}
	
	/**
	 * Generic request: uri, fun and params are passed to the native send along with the payload;
	 * data must be non-null because its length is read.
	 */
	public int commonSend(String uri,String fun,String params,byte[] data,ResponseMethod<ResponseObject> r)
	{
		final ResponseMethod<ResponseObject> response=r;
		final String urlStr=uri;
		final String urlPara=params;
		final String funName=fun;
		final byte[] pDatBuf=data;
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData=null;
				
				int iRet=basicObj.bsdk_commonSend(userId,urlStr,funName,urlPara,pDatBuf,pDatBuf.length);
				waitResult(iRet,thread);
				if (iRet == 0) {
					if (objResponse.retCode == 0) {
						
						// A second check on the reply body: success needs a zero call result, a
						// zero reply retCode and a zero result code parsed from the body.
						iRet=SDKFunctions.parseResultCode(objResponse.retData);
						Log.i("DeLanSDK", "parseResultCode:"+iRet);
						if(iRet==0)
						{
							response.success(0, objResponse);
						}
						else
						{
							response.failure(iRet);
						}
					} else {
						response.failure(objResponse.retCode);
					}
				} else {
					response.failure(iRet);
				}
				isRunning=false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int submitAdvise(HashMap<String,Object> adviseInfo, ResponseMethod<ResponseObject> response)
	{	
		// Builds a fixed route and function name and packs adviseInfo under the submitOpinion
		// function name; the busy rule of commonSend applies, so the return is 0 even when it is
		// dropped.
		String instruction = "service/general/advise";
	    String fun = "submitOpinion";
	    String params = "";
	    String submitInfo=SDKFunctions.packageParmasData("submitOpinion",adviseInfo);
	    // getBytes uses the platform default charset to turn the packed text into the payload.
	    byte[] data = submitInfo.getBytes();
	    
	    return commonSend(instruction, fun, params, data,  response);
	}
	
	public int link_start(String wifiName,String wifiPwd,String devSN, int waitTimeMS, ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		final  String wifiName_s=wifiName;
		final  String wifiPwd_s=wifiPwd;
		final  String devSN_s=devSN;
		final  int   waitTimeMS_s=waitTimeMS;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Pairing needs open before start; if open fails, start is never attempted and the
				// open error is reported.
				int iRet = basicObj.bsdk_link_open(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
					isRunning = false;
				} else {
					iRet = basicObj.bsdk_link_start(sdkfd,  wifiName_s,  wifiPwd_s,  devSN_s,  waitTimeMS_s);
					if (iRet == 0) {
						response.success(iRet, null);
					} else {
						response.failure(iRet);
					}
				}
				isRunning = false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int link_stop(final ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// Stop runs before close, mirroring link_start; a failed stop skips the close and
				// reports the stop error.
				int iRet=basicObj.bsdk_link_stop(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
					isRunning = false;
				} else {
					iRet = basicObj.bsdk_link_close(sdkfd);
					if (iRet == 0) {
						response.success(iRet, null);
					} else {
						response.failure(iRet);
					}
				}
				isRunning = false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int scan_start(String brandID,String devType,ResponseMethod<Object> r,ResponseDevice r2)
	{
		final ResponseMethod<Object> response=r;
		final  String brandID_s=brandID;
		final  String devType_s=devType;
		final ResponseDevice devReS=r2;
		
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				// The listener is installed before the scan opens, so devices found while starting
				// are not lost; it stays set even if open fails.
				deviceResponse=devReS;
				int iRet = basicObj.bsdk_scan_open(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
					isRunning = false;
				} else {
					// Brand and type filter what the scan reports; devices then arrive through
					// scan_callback, not through response.
					iRet = basicObj.bsdk_scan_start(sdkfd,  brandID_s,  devType_s);
					if (iRet == 0) {
						response.success(iRet, null);
					} else {
						response.failure(iRet);
					}
				}
				isRunning = false;
			}
		};
		
		thread.start();
		return 0;
	}
	
	public int scan_stop(final ResponseMethod<Object> r)
	{
		final ResponseMethod<Object> response=r;
		synchronized(this) {
			if (isRunning) {
				return 0;// 已有任务
			}
			isRunning = true;
		}
		isRunning = true;
		
		thread=new MyThread()
		{
			public void run()
			{
				int iRet=basicObj.bsdk_scan_stop(sdkfd);
				if (iRet != 0) {
					response.failure(iRet);
					isRunning = false;
				} else {
					iRet = basicObj.bsdk_scan_close(sdkfd);
					if (iRet == 0) {
						// The listener is cleared only after a successful close, so if stop or
						// close fails, found devices keep going to it.
						deviceResponse=null;
						response.success(iRet, null);
					} else {
						response.failure(iRet);
					}
				}
				isRunning = false;
			}
		};
		
		thread.start();
		return 0;
	}

	//////////////////////////////////////  回调  ///////////////////////////////////////////////////////
	public int receive_callback(int errCode, int cmd, byte[] data, long userData)
	{
		// Locks the same thread field that waitResult locks, so the three fields are written
		// before the waiting worker wakes and re-checks retCode.
		synchronized(thread) {
			objResponse.retCode=errCode;
			objResponse.retCmd=cmd;
			objResponse.retData=data;
			// A single notify wakes the one worker blocked in waitResult; the busy flag keeps at
			// most one such worker per instance.
			thread.notify();
		}	
		
		return 0;
	}

	public int scan_callback(String remoteIP, byte[] data, long userData)
	{
		// Each scan result becomes a new SmartDevice built from the raw payload and the sender's
		// IP, then is passed to the listener.
		if(deviceResponse!=null)
		{
			SmartDevice device=new SmartDevice();
			SDKFunctions.parseDevice(data, device, remoteIP);
			deviceResponse.onScanning(device);
		}
		return 0;
	}

	private void waitResult(int iRet,Thread waitThread)
	{
		// A failed native call (iRet != 0) brings no reply; -65535 means no reply has arrived yet
		if(iRet==0)
		{
			// The loop re-checks the sentinel after every wakeup; if interrupted, it stops waiting
			// with retCode still -65535, and the caller then reports failure(-65535).
			synchronized(thread) {
				try {   
					while(objResponse.retCode==-65535) waitThread.wait();  
				} catch (InterruptedException e) {   
					e.printStackTrace();  
				}  
			}
		}
	}
	
	private int aliSend( HTTP_INNER_COMMAND cmd,String uri, final String funName, String uriParams, int enc, ResponseMethod<ResponseObject> response)
	{
		final ResponseMethod<ResponseObject> res=response;
		// Captured as a final int so the RPC callback, which may run later on another thread, can
		// label its reply.
		final int cmdIndex=cmd.ordinal();
		ServiceRequest request = new ServiceRequest();
		// The RPC request carries the signed URL as its url parameter; domain, resource, version,
		// body and sign are fixed values set here.
		request.setDomain("7939")
		                   .setResource("app_app")
		                   .setVersion("1.0.0")
		                   .addParameters("url", uri)
		                   .addParameters("body", "world1")
		                   .addParameters("sign", "world2");
		
		RpcService rpcService = AlibabaSDK.getService(RpcService.class);
		
		rpcService.call(request, new ServiceRequestCallback() {

		    @Override
		    public void onSuccess(ServiceResponse response) {
		    	// The response text is turned into bytes with retCode 0, so login reads its userId
		    	// from retData.
		    	res.success(0, new ResponseObject(cmdIndex, 0, response.getData().getBytes()));
		    }

		    @Override
		    public void onFailed(ServiceInvokeException exception) {
		        Log.e("ServiceInvokeException", "", exception);
		        // RPC errors pass the exception's code to failure; a network problem is reported
		        // as -1.
		        res.failure(exception.getCode());
		    }

		    @Override
		    public void networkException() {
		        Log.e("NetworkException", "net work exception");
		        res.failure(-1);
		    }
		});
		
		// Always returns 0 once the call is queued; errors reach the caller only through the
		// callback.
		return 0;
	}

	private String getCurStampTime()
	{
		Date date = new Date();
		// A new formatter per call gives a 14-digit, 24-hour local timestamp with no separators
		// for the login query.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

}
