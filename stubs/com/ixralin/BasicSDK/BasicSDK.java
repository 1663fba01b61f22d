/*
 * Stand-in for the maker's native library libBasicSDK_share (with cares and curl), whose Java face is
 * this class: the bsdk_* calls NewDeLanSDK, DeLanSDK and AliDeLanSDK make, same signatures. Cloud calls
 * are answered from the in-memory Cloud (no network is opened); as the native library does, a reply
 * body (the XML SDKFunctions parses) is handed before the call returns, by reflection, to the method
 * named in bsdk_setDataCallback on the constructor's target: receive_callback(int, int, byte[], long).
 * LAN link/scan results go to the target's scan_callback / conf_callback(String remoteIP, byte[], long).
 */
package com.ixralin.BasicSDK;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class BasicSDK {

	private static int nextFd = 1;

	private final Object target;
	private int fd = -1;
	private String callbackName;
	private long userData;
	private String url;
	private boolean linkOpen, scanOpen;

	public BasicSDK(Object target) {
		this.target = target;
	}

	public int bsdk_init(int mode) {
		return 0;
	}

	public int bsdk_open() {
		synchronized (BasicSDK.class) {
			fd = nextFd++;
		}
		return fd;
	}

	public int bsdk_setDataCallback(int fd, String name, long userData) {
		if (fd != this.fd || Cloud.empty(name))
			return Cloud.BAD_INPUT;
		this.callbackName = name;
		this.userData = userData;
		return 0;
	}

	// ---------------- 回复 ----------------

	private int reply(int cmd, int code, byte[] body) {
		if (callbackName != null) {
			try {
				Method m = target.getClass().getMethod(callbackName, int.class, int.class, byte[].class, long.class);
				m.invoke(target, code, cmd, body, userData);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	// 结果xml：<response errCode="0"><result>...</result></response>，出错只有errCode
	private int reply(int code, CharSequence result) {
		String xml = code == 0 ? "<response errCode=\"0\"><result>" + result + "</result></response>"
				: "<response errCode=\"" + code + "\"/>";
		return reply(0, code, xml.getBytes(StandardCharsets.UTF_8));
	}

	private int reply(int code) {
		return reply(code, "");
	}

	// 需要已连接平台的调用
	private boolean online(int fd) {
		return fd == this.fd && url != null;
	}

	private void lan(String method, String remoteIP, String xml) {
		try {
			Method m = target.getClass().getMethod(method, String.class, byte[].class, long.class);
			m.invoke(target, remoteIP, xml.getBytes(StandardCharsets.UTF_8), userData);
		} catch (NoSuchMethodException e) {
			// 目标没有该回调就不报
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	// 设备在局域网中的地址，由串号算出
	private static String ipOf(String serial) {
		return "192.168.1." + (2 + (serial.hashCode() & 0x7fffffff) % 250);
	}

	private static String deviceXml(String root, String serial, String name) {
		return "<" + root + "><body><device serial=\"" + Cloud.esc(serial) + "\" name=\"" + Cloud.esc(name)
				+ "\"/></body></" + root + ">";
	}

	// 解析packageParmasData打包的请求xml：funName及params的属性
	private static Map<String, String> parseRequest(byte[] data, int length) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data, 0, length)).getDocumentElement();
			map.put("funName", root.getAttribute("funName"));
			NodeList params = root.getElementsByTagName("params");
			if (params.getLength() > 0) {
				NamedNodeMap attrs = params.item(0).getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		} catch (Exception e) {
			return null;
		}
		return map;
	}

	// ---------------- 平台连接 ----------------

	public int bsdk_connect(int fd, String url, String appId, String appKey) {
		if (fd != this.fd || Cloud.empty(url) || Cloud.empty(appId) || Cloud.empty(appKey))
			return reply(Cloud.BAD_INPUT);
		Cloud.addApp(appId, appKey);
		this.url = url;
		return reply(0);
	}

	public int bsdk_disconnect(int fd) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		url = null;
		return reply(0);
	}

	public int bsdk_networkTest(int fd) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return reply(0, "<item url=\"" + Cloud.esc(url) + "\"/>");
	}

	public int bsdk_checkAppVersion(int fd, String packageName) {
		if (!online(fd) || Cloud.empty(packageName))
			return reply(Cloud.BAD_INPUT);
		return reply(0, "<item packageName=\"" + Cloud.esc(packageName) + "\"/>");
	}

	// ---------------- 账号 ----------------

	public int bsdk_registerUser(int fd, String username, String password, String mobile, String authCode,
			String email, String invteCode) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return reply(Cloud.register(username, password, mobile, authCode, email));
	}

	// 成功返回userId，失败返回负的错误码
	public int bsdk_login(int fd, String username, String password, String code) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		int userId = Cloud.login(username, password);
		reply(userId < 0 ? userId : 0);
		return userId;
	}

	public int bsdk_logout(int userId) {
		return reply(Cloud.closeSession(userId));
	}

	public int bsdk_modifyUserPwd(int userId, String username, String oldPassword, String newPassword) {
		return reply(Cloud.modifyPwd(userId, username, oldPassword, newPassword));
	}

	public int bsdk_resetPasswordByEmail(int fd, String userName, String email) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return reply(Cloud.checkEmail(userName, email));
	}

	public int bsdk_reActiveByEmail(int fd, String userName, String email) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return reply(Cloud.checkEmail(userName, email));
	}

	// 图形验证码：回复里带验证码文字
	public int bsdk_obtainImageAuthCode(int fd, String corpId, String operType) {
		if (!online(fd) || Cloud.empty(corpId))
			return reply(Cloud.BAD_INPUT);
		int code = (corpId + operType + System.nanoTime()).hashCode() & 0x7fffffff;
		return reply(0, "<item corpId=\"" + Cloud.esc(corpId) + "\" code=\"" + String.format("%04d", code % 10000) + "\"/>");
	}

	public int bsdk_obtainSMSAuthCode(int fd, int operType, String phoneNumber, String imgCode) {
		if (!online(fd) || Cloud.empty(phoneNumber))
			return reply(Cloud.BAD_INPUT);
		Cloud.issueSMSCode(phoneNumber);
		return reply(0);
	}

	public int bsdk_resetPasswordByPhone(int fd, String userName, String newPasswd, String phoneNumber,
			String verifyCode) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return reply(Cloud.resetPwdByPhone(userName, newPasswd, phoneNumber, verifyCode));
	}

	public int bsdk_modiPhoneNumber(int userId, String userName, String password, String phoneNumber,
			String verifyCode) {
		return reply(Cloud.modiPhone(userId, password, phoneNumber, verifyCode));
	}

	public int bsdk_obtainUserInfo(int userId) {
		StringBuilder out = new StringBuilder();
		return reply(Cloud.userInfo(userId, out), out);
	}

	// 同步调用，结果即返回值
	public int bsdk_checkUserInfoIntact(int userId) {
		return Cloud.infoIntact(userId);
	}

	public int bsdk_modiUserInfo(int userId, String password, String userInfo) {
		byte[] data = userInfo == null ? new byte[0] : userInfo.getBytes(StandardCharsets.UTF_8);
		Map<String, String> params = parseRequest(data, data.length);
		if (params == null)
			return reply(Cloud.userOf(userId) == null ? Cloud.NOT_LOGIN : Cloud.BAD_INPUT);
		params.remove("funName");
		return reply(Cloud.modiInfo(userId, password, params));
	}

	public int bsdk_updateUserAvatar(int userId, String picType, byte[] picBuf, int length) {
		return reply(Cloud.avatar(userId, picType, length));
	}

	// ---------------- 设备与分享 ----------------

	public int bsdk_obtainDeviceList(int userId) {
		StringBuilder out = new StringBuilder();
		return reply(Cloud.deviceList(userId, out), out);
	}

	public int bsdk_bindDevice(int userId, String deviceName, String deviceSerial, String devicePasswd) {
		return reply(Cloud.bind(userId, deviceName, deviceSerial, devicePasswd));
	}

	public int bsdk_modifyDeviceName(int userId, String newDeviceName, String deviceSerial) {
		return reply(Cloud.rename(userId, newDeviceName, deviceSerial));
	}

	public int bsdk_unbindDevice(int userId, String deviceSerial) {
		return reply(Cloud.unbind(userId, deviceSerial));
	}

	// 发往家电的数据由家电原样回应
	public int bsdk_send(int userId, int cmd, byte[] data, int length, String params) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : (params == null ? "" : params).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		int code = Cloud.send(userId, map);
		byte[] body = code == 0 ? java.util.Arrays.copyOf(data, length)
				: ("<response errCode=\"" + code + "\"/>").getBytes(StandardCharsets.UTF_8);
		return reply(cmd, code, body);
	}

	public int bsdk_obtainMineShare(int userId, String deviceSerial, String applianceSerial) {
		StringBuilder out = new StringBuilder();
		return reply(Cloud.mineShares(userId, deviceSerial, applianceSerial, out), out);
	}

	public int bsdk_obtainOthersShare(int userId) {
		StringBuilder out = new StringBuilder();
		return reply(Cloud.othersShares(userId, out), out);
	}

	public int bsdk_addShare(int userId, String toUser, String deviceSerial, String applianceSerial, int shareType,
			String startTime, String endTime, String extra) {
		return reply(Cloud.addShare(userId, toUser, deviceSerial, applianceSerial, shareType, startTime, endTime));
	}

	public int bsdk_delShare(int userId, String shareId) {
		return reply(Cloud.delShare(userId, shareId));
	}

	// ---------------- 天气与通用接口 ----------------

	// 天气由地区名算出：同一地区同一结果
	public int bsdk_queryWeather(int userId, String province, String city, String district) {
		if (Cloud.userOf(userId) == null)
			return reply(Cloud.NOT_LOGIN);
		if (Cloud.empty(city))
			return reply(Cloud.BAD_INPUT);
		String area = province + "/" + city + "/" + district;
		int h = area.hashCode() & 0x7fffffff;
		String[] kinds = { "sunny", "cloudy", "overcast", "rain", "snow" };
		return reply(0, "<item province=\"" + Cloud.esc(province) + "\" city=\"" + Cloud.esc(city) + "\" district=\""
				+ Cloud.esc(district) + "\" weather=\"" + kinds[h % kinds.length] + "\" temperature=\""
				+ (h % 40 - 5) + "\" humidity=\"" + (20 + h % 71) + "\" pm25=\"" + (h % 300) + "\"/>");
	}

	// 通用接口：回显funName、uri及请求参数
	private int common(String uri, String funcName, String uriParams, byte[] data, int length) {
		Map<String, String> params = data == null ? null : parseRequest(data, length);
		if (params == null || Cloud.empty(uri) || !params.remove("funName").equals(funcName))
			return reply(Cloud.BAD_INPUT);
		StringBuilder out = new StringBuilder("<items><item funName=\"" + Cloud.esc(funcName) + "\" uri=\""
				+ Cloud.esc(uri) + "\" uriParams=\"" + Cloud.esc(uriParams) + "\"/>");
		if (!params.isEmpty())
			out.append("<item").append(Cloud.attrs(params)).append("/>");
		return reply(0, out.append("</items>"));
	}

	public int bsdk_commonSend(int userId, String uri, String funcName, String uriParams, byte[] data, int length) {
		if (Cloud.userOf(userId) == null)
			return reply(Cloud.NOT_LOGIN);
		return common(uri, funcName, uriParams, data, length);
	}

	public int bsdk_commonSendUnLogin(int fd, String uri, String funcName, String uriParams, byte[] data, int length) {
		if (!online(fd))
			return reply(Cloud.BAD_INPUT);
		return common(uri, funcName, uriParams, data, length);
	}

	// ---------------- 局域网配网与扫描 ----------------

	public int bsdk_link_open(int fd) {
		if (fd != this.fd)
			return Cloud.BAD_INPUT;
		linkOpen = true;
		return 0;
	}

	// 带串号时该设备连上WiFi，记为在局域网中并经conf_callback报告
	public int bsdk_link_start(int fd, String wifiName, String wifiPwd, String devSN, int waitTimeMS) {
		if (fd != this.fd || !linkOpen || Cloud.empty(wifiName))
			return Cloud.BAD_INPUT;
		if (!Cloud.empty(devSN))
			lan("conf_callback", ipOf(devSN), deviceXml("conf", devSN, Cloud.foundOnLan(devSN)));
		return 0;
	}

	public int bsdk_link_stop(int fd) {
		return fd == this.fd && linkOpen ? 0 : Cloud.BAD_INPUT;
	}

	public int bsdk_link_close(int fd) {
		if (fd != this.fd || !linkOpen)
			return Cloud.BAD_INPUT;
		linkOpen = false;
		return 0;
	}

	public int bsdk_scan_open(int fd) {
		if (fd != this.fd)
			return Cloud.BAD_INPUT;
		scanOpen = true;
		return 0;
	}

	// 云端已知的设备（绑定过或配过网的）逐个经scan_callback报告
	public int bsdk_scan_start(int fd, String brandID, String devType) {
		if (fd != this.fd || !scanOpen)
			return Cloud.BAD_INPUT;
		for (Map.Entry<String, String> dev : Cloud.lanDevices().entrySet())
			lan("scan_callback", ipOf(dev.getKey()), deviceXml("scan", dev.getKey(), dev.getValue()));
		return 0;
	}

	public int bsdk_scan_stop(int fd) {
		return fd == this.fd && scanOpen ? 0 : Cloud.BAD_INPUT;
	}

	public int bsdk_scan_close(int fd) {
		if (fd != this.fd || !scanOpen)
			return Cloud.BAD_INPUT;
		scanOpen = false;
		return 0;
	}
}
