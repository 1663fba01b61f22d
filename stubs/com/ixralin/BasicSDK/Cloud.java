/*
 * Stand-in for the appliance cloud behind the maker's native library (libBasicSDK_share): users and
 * their info, sessions, bound devices with their appliances, shares, SMS codes and the apps' keys
 * (told at connect), kept in memory.
 * BasicSDK (and the Alibaba RPC stand-in) answer every call from this state and the call's input.
 */
package com.ixralin.BasicSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Cloud {

	// 错误码（errorCode_*.xml里有对应提示）
	static final int BAD_INPUT = -1, NOT_LOGIN = -100, NO_USER = 3001, BAD_PWD = 3002, USER_TAKEN = 3003,
			SHARE_SELF = 3005, NO_DEVICE = 3006, DEVICE_BOUND = 3007, BAD_CODE = 3008, NO_SHARE = 3009;

	static class User {
		String password;
		// 用户信息：name, mobile, email, real_name, age, avatar ...
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
	}

	static class Device {
		String serial, name, password, owner;	// owner为空：未绑定，只在局域网里
		boolean onLan;
		String appliance() { return serial + "-1"; }	// 设备下挂的家电
	}

	static class Share {
		String sid, owner, destUser, devSN, subSN, startTime, endTime;
		int shareType;
	}

	private static final HashMap<String, User> users = new HashMap<String, User>();
	private static final HashMap<Integer, String> sessions = new HashMap<Integer, String>();
	private static final LinkedHashMap<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final LinkedHashMap<String, Share> shares = new LinkedHashMap<String, Share>();
	private static final HashMap<String, String> smsCodes = new HashMap<String, String>();
	private static final HashMap<String, String> appKeys = new HashMap<String, String>();	// appId -> appKey，平台连接时登记
	private static final Random random = new Random();
	private static int nextId = 1;

	public static synchronized String passwordOf(String userName) {
		User user = users.get(userName);
		return user == null ? null : user.password;
	}

	static synchronized void addApp(String appId, String appKey) {
		appKeys.put(appId, appKey);
	}

	public static synchronized String appKeyOf(String appId) {
		return appKeys.get(appId);
	}

	public static synchronized int openSession(String userName) {
		int userId = nextId++;
		sessions.put(userId, userName);
		return userId;
	}

	public static synchronized int closeSession(int userId) {
		return sessions.remove(userId) == null ? NOT_LOGIN : 0;
	}

	public static synchronized void reset() {
		users.clear();
		sessions.clear();
		devices.clear();
		shares.clear();
		smsCodes.clear();
	}

	// 最近一次发给该手机号的短信验证码
	public static synchronized String smsCodeOf(String phone) {
		return smsCodes.get(phone);
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String attrs(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		return sb.toString();
	}

	// 会话对应的用户名，无会话为null
	static String userOf(int userId) {
		return sessions.get(userId);
	}

	// 验证码用过即废
	private static boolean takeCode(String phone, String code) {
		if (empty(code) || !code.equals(smsCodes.get(phone)))
			return false;
		smsCodes.remove(phone);
		return true;
	}

	// ---------------- 账号 ----------------

	static synchronized int register(String name, String password, String mobile, String authCode, String email) {
		if (empty(name) || empty(password))
			return BAD_INPUT;
		if (users.containsKey(name))
			return USER_TAKEN;
		if (!empty(mobile) && !takeCode(mobile, authCode))
			return BAD_CODE;
		User user = new User();
		user.password = password;
		user.info.put("name", name);
		user.info.put("mobile", mobile == null ? "" : mobile);
		user.info.put("email", email == null ? "" : email);
		users.put(name, user);
		return 0;
	}

	// 返回会话id，出错返回负的错误码
	static synchronized int login(String name, String password) {
		if (empty(name) || empty(password))
			return BAD_INPUT;
		User user = users.get(name);
		if (user == null)
			return -NO_USER;
		if (!user.password.equals(password))
			return -BAD_PWD;
		return openSession(name);
	}

	static synchronized int modifyPwd(int userId, String name, String oldPwd, String newPwd) {
		if (userOf(userId) == null)
			return NOT_LOGIN;
		User user = users.get(empty(name) ? userOf(userId) : name);
		if (user == null)
			return NO_USER;
		if (!user.password.equals(oldPwd))
			return BAD_PWD;
		if (empty(newPwd))
			return BAD_INPUT;
		user.password = newPwd;
		return 0;
	}

	// 邮件重置密码/重新激活：用户存在且邮箱相符
	static synchronized int checkEmail(String name, String email) {
		if (empty(name) || empty(email))
			return BAD_INPUT;
		User user = users.get(name);
		return user == null || !email.equals(user.info.get("email")) ? NO_USER : 0;
	}

	static synchronized String issueSMSCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	static synchronized int resetPwdByPhone(String name, String newPwd, String phone, String code) {
		if (empty(name) || empty(newPwd) || empty(phone))
			return BAD_INPUT;
		User user = users.get(name);
		if (user == null || !phone.equals(user.info.get("mobile")))
			return NO_USER;
		if (!takeCode(phone, code))
			return BAD_CODE;
		user.password = newPwd;
		return 0;
	}

	static synchronized int modiPhone(int userId, String password, String phone, String code) {
		User user = users.get(userOf(userId));
		if (user == null)
			return NOT_LOGIN;
		if (!user.password.equals(password))
			return BAD_PWD;
		if (empty(phone))
			return BAD_INPUT;
		if (!takeCode(phone, code))
			return BAD_CODE;
		user.info.put("mobile", phone);
		return 0;
	}

	static synchronized int userInfo(int userId, StringBuilder out) {
		User user = users.get(userOf(userId));
		if (user == null)
			return NOT_LOGIN;
		out.append("<items><item").append(attrs(user.info)).append("/></items>");
		return 0;
	}

	// 信息完整（已有手机号）返回0，不完整返回1
	static synchronized int infoIntact(int userId) {
		User user = users.get(userOf(userId));
		if (user == null)
			return NOT_LOGIN;
		return empty(user.info.get("mobile")) ? 1 : 0;
	}

	// params为请求xml里params的属性；realName存为real_name，带authCode时须校验它
	static synchronized int modiInfo(int userId, String password, Map<String, String> params) {
		User user = users.get(userOf(userId));
		if (user == null)
			return NOT_LOGIN;
		if (!user.password.equals(password))
			return BAD_PWD;
		String mobile = params.get("mobile");
		if (params.containsKey("authCode") && !takeCode(mobile, params.get("authCode")))
			return BAD_CODE;
		for (Map.Entry<String, String> e : params.entrySet()) {
			String key = e.getKey();
			if (key.equals("authCode") || key.equals("name"))
				continue;
			user.info.put(key.equals("realName") ? "real_name" : key, e.getValue());
		}
		return 0;
	}

	static synchronized int avatar(int userId, String picType, int length) {
		User user = users.get(userOf(userId));
		if (user == null)
			return NOT_LOGIN;
		if (empty(picType) || length <= 0)
			return BAD_INPUT;
		user.info.put("avatar", user.info.get("name") + "." + picType);
		user.info.put("avatarSize", String.valueOf(length));
		return 0;
	}

	// ---------------- 设备 ----------------

	// 用户可操作的设备：自己绑定的，或别人分享给他的
	private static boolean canUse(String name, Device dev, String sub) {
		if (name.equals(dev.owner))
			return true;
		for (Share s : shares.values())
			if (s.destUser.equals(name) && s.devSN.equals(dev.serial) && (empty(sub) || sub.equals(s.subSN)))
				return true;
		return false;
	}

	private static void appendDevice(StringBuilder out, Device dev, int belong) {
		String status = dev.onLan ? "1" : "0";
		out.append("<smartDevice sn=\"").append(esc(dev.serial)).append("\" ver=\"1.0\" devType=\"0\" status=\"")
				.append(status).append("\" belong=\"").append(belong).append("\" name=\"").append(esc(dev.name))
				.append("\"><applianceList><appliance sn=\"").append(esc(dev.appliance()))
				.append("\" typeId=\"0\" apc_model=\"0\" name=\"").append(esc(dev.name))
				.append("\"/></applianceList></smartDevice>");
	}

	static synchronized int deviceList(int userId, StringBuilder out) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		out.append("<smartDeviceList>");
		for (Device dev : devices.values()) {
			if (name.equals(dev.owner))
				appendDevice(out, dev, 1);
			else if (dev.owner != null && canUse(name, dev, null))
				appendDevice(out, dev, 0);
		}
		out.append("</smartDeviceList>");
		return 0;
	}

	static synchronized int bind(int userId, String devName, String serial, String password) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		if (empty(serial))
			return BAD_INPUT;
		Device dev = devices.get(serial);
		if (dev != null && dev.owner != null)
			return DEVICE_BOUND;
		if (dev == null) {
			dev = new Device();
			dev.serial = serial;
			devices.put(serial, dev);
		}
		dev.owner = name;
		dev.name = devName;
		dev.password = password;
		return 0;
	}

	// 属于该用户的设备，否则null
	private static Device owned(String name, String serial) {
		Device dev = devices.get(serial);
		return dev != null && name.equals(dev.owner) ? dev : null;
	}

	static synchronized int rename(int userId, String devName, String serial) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		Device dev = owned(name, serial);
		if (dev == null)
			return NO_DEVICE;
		if (empty(devName))
			return BAD_INPUT;
		dev.name = devName;
		return 0;
	}

	// 解绑：设备留在局域网里，其分享一并删除
	static synchronized int unbind(int userId, String serial) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		Device dev = owned(name, serial);
		if (dev == null)
			return NO_DEVICE;
		dev.owner = null;
		for (Share s : new ArrayList<Share>(shares.values()))
			if (s.devSN.equals(serial))
				shares.remove(s.sid);
		return 0;
	}

	// 发给家电的数据，家电原样回应；params形如 devSN=..&subSN=..
	static synchronized int send(int userId, Map<String, String> params) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		Device dev = devices.get(params.get("devSN"));
		String sub = params.get("subSN");
		if (dev == null || !canUse(name, dev, sub) || (!empty(sub) && !sub.equals(dev.appliance())))
			return NO_DEVICE;
		return 0;
	}

	// 配网时找到的设备记为在局域网中，返回设备名
	static synchronized String foundOnLan(String serial) {
		Device dev = devices.get(serial);
		if (dev == null) {
			dev = new Device();
			dev.serial = serial;
			dev.name = serial;
			devices.put(serial, dev);
		}
		dev.onLan = true;
		return dev.name;
	}

	// 局域网中能应答扫描的设备：串号 -> 名字
	static synchronized LinkedHashMap<String, String> lanDevices() {
		LinkedHashMap<String, String> found = new LinkedHashMap<String, String>();
		for (Device dev : devices.values())
			found.put(dev.serial, dev.name);
		return found;
	}

	// ---------------- 分享 ----------------

	static synchronized int addShare(int userId, String toUser, String devSN, String subSN, int shareType,
			String startTime, String endTime) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		if (empty(toUser) || empty(devSN))
			return BAD_INPUT;
		if (!users.containsKey(toUser))
			return NO_USER;
		if (toUser.equals(name))
			return SHARE_SELF;
		Device dev = owned(name, devSN);
		if (dev == null || (!empty(subSN) && !subSN.equals(dev.appliance())))
			return NO_DEVICE;
		for (Share s : shares.values())
			if (s.destUser.equals(toUser) && s.devSN.equals(devSN) && s.subSN.equals(subSN))
				return NO_SHARE;
		Share share = new Share();
		share.sid = String.valueOf(nextId++);
		share.owner = name;
		share.destUser = toUser;
		share.devSN = devSN;
		share.subSN = subSN == null ? "" : subSN;
		share.shareType = shareType;
		share.startTime = startTime == null ? "" : startTime;
		share.endTime = endTime == null ? "" : endTime;
		shares.put(share.sid, share);
		return 0;
	}

	private static void appendShare(StringBuilder out, Share s) {
		LinkedHashMap<String, String> a = new LinkedHashMap<String, String>();
		a.put("sid", s.sid);
		a.put("owner", s.owner);
		a.put("destUser", s.destUser);
		a.put("devSN", s.devSN);
		a.put("subSN", s.subSN);
		a.put("shareType", String.valueOf(s.shareType));
		a.put("startTime", s.startTime);
		a.put("endTime", s.endTime);
		out.append("<shareApc").append(attrs(a)).append("/>");
	}

	// 自己分享出去的（可按设备/家电筛选，空串表示不限）
	static synchronized int mineShares(int userId, String devSN, String subSN, StringBuilder out) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		out.append("<items>");
		for (Share s : shares.values())
			if (s.owner.equals(name) && (empty(devSN) || devSN.equals(s.devSN)) && (empty(subSN) || subSN.equals(s.subSN)))
				appendShare(out, s);
		out.append("</items>");
		return 0;
	}

	// 别人分享给自己的
	static synchronized int othersShares(int userId, StringBuilder out) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		out.append("<items>");
		for (Share s : shares.values())
			if (s.destUser.equals(name))
				appendShare(out, s);
		out.append("</items>");
		return 0;
	}

	// 分享者或被分享者都可删除
	static synchronized int delShare(int userId, String sid) {
		String name = userOf(userId);
		if (name == null)
			return NOT_LOGIN;
		Share s = sid == null ? null : shares.get(sid);
		if (s == null || !(s.owner.equals(name) || s.destUser.equals(name)))
			return NO_SHARE;
		shares.remove(sid);
		return 0;
	}
}
