/*
 * Constants shared across the app, with nothing computed: base server URLs, all on port 8188;
 * integer operation codes numbered 1 to 39 that name each request; broadcast action strings for
 * each direction between the interface and the service; push credentials, titles and icons for two
 * push setups; and theme file-name pairs, each an XML descriptor with its archive. Callers only
 * compare or pass these values. A changed code or action string must therefore match on both the
 * sending side and the receiving side.
 */
package com.ixralin.std.config;

import com.ixralin.DeLanSDK.R;

/**
 * The int and String literal fields are compile-time constants, so their values are copied into
 * each class that reads them. After a change, all of those readers must be recompiled. The icon
 * fields read R classes and are not compile-time constants, so this does not apply to them.
 */
public class Common {
	/**
	 * Each base address is scheme, host and port 8188 only, with no trailing path or slash.
	 */
	public static final String Address86 = "http://192.168.30.86:8188";
	public static final String Address98 = "http://192.168.30.98:8188";
	public static final String Address240 = "http://192.168.30.240:8188";
	public static final String Address242 = "http://192.168.30.242:8188";
	public static final String AddressAmazon = "http://cloud-one.example:8188";
	public static final String AddressOut = "http://cloud-two.example:8188";
	public static final String AddressClean = "http://cloud-three.example:8188";
	public static final String AddressSunrain1 = "http://cloud-four.example:8188";
	public static final String AddressSunrain2 = "http://203.0.113.9:8188";
	// 连接
	public static final int Connect = 1;
	// 断开
	public static final int DisConnect = 2;
	// 登录
	public static final int Login = 3;
	// 注销（退出）
	public static final int Logout = 4;
	// 注册
	public static final int Register = 5;
	// 修改密码
	public static final int ModifyUserPwd = 6;
	// 修改用户信息
	public static final int ModifyUserInfo = 7;
	// 设备改名
	public static final int ModifyDeviceName = 8;
	// 修改手机号码
	public static final int ModifyPhoneNumber = 9;
	// 查询天气信息
	public static final int QueryWeather = 10;
	// 获取设备列表
	public static final int ObtainDeviceList = 11;
	// 获取短信验证码
	public static final int ObtainSMSAuthCode = 12;
	// 获取图形验证码
	public static final int ObtainImageAuthCode = 13;
	// 获取指定用户信息
	public static final int ObtainUserInfo = 14;
	// 获取共享给别人的设备列表
	public static final int ObtainMineShare = 15;
	// 获取别人共享给我的设备列表
	public static final int ObtainOthersShare = 16;
	// 添加共享
	public static final int AddShare = 17;
	// 删除共享
	public static final int DelShare = 18;
	// 开启联动
	public static final int LinkStart = 19;
	// 停止联动
	public static final int LinkStop = 20;
	// 开启扫描
	public static final int ScanStart = 21;
	// 停止扫描
	public static final int ScanStop = 22;
	// 正在扫描
	public static final int OnScanning = 23;
	// 绑定设备
	public static final int BindDevice = 24;
	// 解绑设备
	public static final int UnBindDevice = 25;
	// 转发设备状态
	public static final int Send = 26;
	// 检测app的版本
	public static final int CheckAppVersion = 27;
	// 检测用户信息是否完整
	public static final int CheckUserInfoIntact = 28;
	// 通过手机重置密码
	public static final int ResetPasswordByPhone = 29;
	// 通过邮箱重置密码
	public static final int ResetPasswordByEmail = 30;
	// 通过邮箱重发激活
	public static final int ReActiveByEmail = 31;
	// 设置用户头像
	public static final int UpdateUserAvatar = 32;
	// 一键修复
	public static final int AKeyRepair = 33;
	// 提供意见或建议(提交到云端)
	public static final int SubmitAdvice = 34;
	// 保存apk到本地
	public static final int DownLoadAPK = 35;
	// 推送
	public static final int Push = 36;
	// 转发设备状态(登录和不需要登录可分别控制)
	public static final int CommonSend = 37;
	/**
	 * CommonSend (37) and CommonSendUnLogin (38) form a pair, one for sends that need a login and
	 * one for sends without. Codes 1 to 39 are each used exactly once, so a new code must take 40
	 * or higher to stay distinct.
	 */
	public static final int CommonSendUnLogin = 38;
	// 更新apk
	public static final int UpDateAPK = 39;
	// 从界面到服务的广播
	public static final String ActionSend = "com.broadcast.action.send";
	/**
	 * Each interface-to-service action has a service-to-interface twin with receiver inserted
	 * after action. For example, com.broadcast.action.weather pairs with
	 * com.broadcast.action.receiver.weather below.
	 */
	public static final String ActionWeather = "com.broadcast.action.weather";
	public static final String ActionCommonSend = "com.broadcast.action.common.send";
	public static final String ActionCommonSendUnLogin = "com.broadcast.action.common.send.unlogin";
	// 从服务到界面的广播
	public static final String ActionRecevierSend = "com.broadcast.action.receiver.send";
	public static final String ActionRecevierWeather = "com.broadcast.action.receiver.weather";
	public static final String ActionRecevierCommonSend = "com.broadcast.action.receiver.common.send";
	public static final String ActionRecevierCommonSendUnLogin = "com.broadcast.action.receiver.common.send.unlogin";
	// 消息推送配置
	public static final String CleanPushAppId = "YOUR_PUSH_APP_ID";
	/**
	 * ServerPushService.postNotifyMessage uses this title as the ticker text of each notification
	 * it posts.
	 */
	public static final String CleanPushAppTitle = "示例消息";
	public static final String CleanPushCorpId = "YOUR_PUSH_CORP_ID";
	/**
	 * ServerPushService.resetClient hashes this key with MD5Util before registering it with the
	 * message thread. The app id and corp id above are passed unhashed.
	 */
	public static final String CleanPushKey = "YOUR_PUSH_KEY";
	/**
	 * This icon is a resource id from the SDK's R class. The FYJ and SunRain icons below come from
	 * the smartcontrol app's R class instead.
	 */
	public static final int CleanAppIcon = R.drawable.ic_launcher;
	// 消息推送配置
	public static final String FYJPushAppId = "YOUR_FYJ_PUSH_APP_ID";
	public static final String FYJPushAppTitle = "范例消息";
	public static final String FYJPushCorpId = "YOUR_FYJ_PUSH_CORP_ID";
	public static final String FYJPushKey = "YOUR_FYJ_PUSH_KEY";
	public static final int FYJAppIcon = com.ixralin.std.clean.smartcontrol.R.drawable.icon_fyj;
	public static final int SunRainAppIcon = com.ixralin.std.clean.smartcontrol.R.drawable.icon_sunrain;
	// 主题文件
	public static final String CareairThemeXML = "CareairTheme.xml";
	/**
	 * Each theme has one XML name and one ZIP name. IConstants picks the current pair by holding
	 * its own copies of the Clean names.
	 */
	public static final String CareairThemeZIP = "CareairTheme.zip";
	public static final String DYThemeXML = "DYTheme.xml";
	public static final String DYThemeZIP = "DYTheme.zip";
	/**
	 * These two values equal IConstants.CurrentThemeXML and CurrentThemeZIP, but those are
	 * separate literals. Editing them here does not change the current theme.
	 */
	public static final String CleanThemeXML = "CleanTheme.xml";
	public static final String CleanThemeZIP = "CleanTheme.zip";
	public static final String FYJThemeXML = "FYJTheme.xml";
	public static final String FYJThemeZIP = "FYJTheme.zip";
	public static final String GoalThemeXML = "GoalTheme.xml";
	public static final String GoalThemeZIP = "GoalTheme.zip";
	public static final String HeaterThemeXML = "HeaterTheme.xml";
	public static final String HeaterThemeZIP = "DeLanTheme.zip";
	public static final String MirhzThemeXML = "MirhzTheme.xml";
	public static final String MirhzThemeZIP = "DeLanTheme.zip";
	public static final String SunRainThemeXML = "SunRainTheme.xml";
	public static final String SunRainThemeZIP = "SunRainTheme.zip";
	public static final String ZehnderThemeXML = "ZehnderTheme.xml";
	public static final String ZehnderThemeZIP = "ZehnderTheme.zip";
}
