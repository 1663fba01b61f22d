/*
 * Drives NewDeLanSDK against the simulated Cloud through calls for accounts, connection, devices,
 * shares, weather, common sends, and Wi-Fi link and scan. setUp clears Cloud and connects a fresh
 * client before each test. Every call answers on a background thread through ResponseMethod.
 * Answer stores the code and object, and await blocks for up to five seconds, failing if neither
 * callback fires. Tests chain calls on one client, so each result depends on the state earlier
 * calls left in Cloud. The expected codes follow one pattern: 0 for success, -100 without a
 * session, -1 for empty input, a closed connection or a repeated stop, cloud codes 3001 to 3009
 * otherwise, and login reports its errors negated.
 */
package com.ixralin.DeLanSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.Device.SmartAppliance;
import com.ixralin.Device.SmartDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewDeLanSDKTest {

	// 等待SDK在后台线程给出的结果
	static class Answer<T> implements ResponseMethod<T> {
		final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * Plain fields: await reads them only after the latch opens, and CountDownLatch makes the
		 * callback thread's writes visible at that point.
		 */
		int code;
		T object;

		public void success(int errCode, T o) {
			code = errCode;
			object = o;
			latch.countDown();
		}

		public void failure(int errCode) {
			code = errCode;
			latch.countDown();
		}

		/**
		 * Returns this so a caller can read .code or .object in the same expression.
		 */
		Answer<T> await() throws InterruptedException {
			assertTrue("no answer", latch.await(5, TimeUnit.SECONDS));
			return this;
		}
	}

	static <T> Answer<T> answer() {
		return new Answer<T>();
	}

	private NewDeLanSDK sdk;

	/**
	 * Builds a new, separately connected client; shares uses one as a second user next to sdk.
	 */
	private static NewDeLanSDK connected() throws InterruptedException {
		NewDeLanSDK sdk = new NewDeLanSDK(RuntimeEnvironment.getApplication());
		Answer<Object> a = answer();
		sdk.connect("http://app.appliance-cloud.example:8188", "appId", "appKey", a);
		assertEquals(0, a.await().code);
		return sdk;
	}

	/**
	 * The third, fourth and sixth arguments are always empty here; only the user, password and
	 * fifth argument, the email, vary.
	 */
	private static int register(NewDeLanSDK sdk, String user, String pwd, String email) throws InterruptedException {
		Answer<Object> a = answer();
		sdk.registerUser(user, pwd, "", "", email, "", a);
		return a.await().code;
	}

	private static int login(NewDeLanSDK sdk, String user, String pwd) throws InterruptedException {
		Answer<Object> a = answer();
		sdk.login(user, pwd, "", a);
		return a.await().code;
	}

	private HashMap<String, Object> userInfo() throws InterruptedException {
		Answer<HashMap<String, Object>> a = answer();
		sdk.obtainUserInfo(a);
		assertEquals(0, a.await().code);
		return a.object;
	}

	private Answer<List<SmartDevice>> deviceList() throws InterruptedException {
		Answer<List<SmartDevice>> a = answer();
		sdk.obtainDeviceList(a);
		return a.await();
	}

	/**
	 * Only waits: the caller has already issued the call with a, and this reads the code that call
	 * produced.
	 */
	private int call(Answer<Object> a) throws InterruptedException {
		return a.await().code;
	}

	@Before
	public void setUp() throws InterruptedException {
		Cloud.reset();
		sdk = connected();
	}

	@Test
	public void accountFlow() throws InterruptedException {
		assertEquals(0, register(sdk, "alice", "pw1", "alice@mail.example"));
		assertEquals(0, login(sdk, "alice", "pw1"));
		assertEquals("alice", userInfo().get("name"));
		// checkUserInfoIntact traces the profile: 1 after registering with name and email, 0 once
		// realName and mobile are added, -100 after logout.
		assertEquals(1, sdk.checkUserInfoIntact());

		Answer<Object> a = answer();
		// The first argument is 4 here, 2 before modiPhoneNumber and 3 before
		// resetPasswordByPhone; Cloud.smsCodeOf reads back the code issued to the number.
		sdk.obtainSMSAuthCode(4, "13800000000", "", a);
		assertEquals(0, call(a));
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("realName", "Alice");
		info.put("mobile", "13800000000");
		info.put("authCode", Cloud.smsCodeOf("13800000000"));
		sdk.modiUserInfo("pw1", info, a = answer());
		assertEquals(0, call(a));
		HashMap<String, Object> got = userInfo();
		// The request key realName comes back as real_name in the user info map.
		assertEquals("Alice", got.get("real_name"));
		assertEquals("13800000000", got.get("mobile"));
		assertEquals(0, sdk.checkUserInfoIntact());

		sdk.updateUserAvatar("png", new byte[] { 1, 2, 3 }, a = answer());
		assertEquals(0, call(a));
		// The stored avatar is the user name plus the given extension: alice and png give
		// alice.png.
		assertEquals("alice.png", userInfo().get("avatar"));

		sdk.modifyUserPwd("alice", "pw1", "pw2", a = answer());
		assertEquals(0, call(a));
		sdk.logout(a = answer());
		assertEquals(0, call(a));
		assertEquals(-100, sdk.checkUserInfoIntact());
		// The old password is now rejected with -3002, the same code as any wrong password.
		assertEquals(-3002, login(sdk, "alice", "pw1"));
		assertEquals(0, login(sdk, "alice", "pw2"));
	}

	@Test
	public void resetsAndPhone() throws InterruptedException {
		register(sdk, "bob", "pw1", "bob@mail.example");
		Answer<Object> a = answer();
		sdk.resetPasswordByEmail("bob", "other@mail.example", a);
		// The email does not match bob's, so the reset answers 3001, the same code as for an
		// unknown user in shares.
		assertEquals(3001, call(a));
		sdk.resetPasswordByEmail("bob", "bob@mail.example", a = answer());
		assertEquals(0, call(a));
		sdk.reActiveByEmail("bob", "bob@mail.example", a = answer());
		assertEquals(0, call(a));
		sdk.obtainImageAuthCode("corp", "1", a = answer());
		assertEquals(0, call(a));

		login(sdk, "bob", "pw1");
		sdk.obtainSMSAuthCode(2, "13900000000", "", a = answer());
		call(a);
		// A wrong SMS code answers 3008; the second attempt passes the code Cloud issued for this
		// number.
		sdk.modiPhoneNumber("bob", "pw1", "13900000000", "bad", a = answer());
		assertEquals(3008, call(a));
		sdk.modiPhoneNumber("bob", "pw1", "13900000000", Cloud.smsCodeOf("13900000000"), a = answer());
		assertEquals(0, call(a));

		sdk.obtainSMSAuthCode(3, "13900000000", "", a = answer());
		call(a);
		sdk.resetPasswordByPhone("bob", "pw9", "13900000000", Cloud.smsCodeOf("13900000000"), a = answer());
		assertEquals(0, call(a));
		assertEquals(0, login(sdk, "bob", "pw9"));
	}

	@Test
	public void accountErrors() throws InterruptedException {
		assertEquals(-3001, login(sdk, "nobody", "pw"));
		// An empty user name answers -1 rather than a cloud code.
		assertEquals(-1, register(sdk, "", "pw", ""));
		assertEquals(0, register(sdk, "carol", "pw1", ""));
		// A second registration of carol answers 3003 even with a different password.
		assertEquals(3003, register(sdk, "carol", "pw2", ""));
		assertEquals(-3002, login(sdk, "carol", "wrong"));
		Answer<HashMap<String, Object>> info = answer();
		sdk.obtainUserInfo(info);
		// Both logins so far failed, so there is no session and obtainUserInfo answers -100.
		assertEquals(-100, info.await().code);

		login(sdk, "carol", "pw1");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", "13700000000");
		map.put("authCode", "000000");
		Answer<Object> a = answer();
		sdk.modiUserInfo("pw1", map, a);
		// No SMS code was requested for this number, so 000000 is refused with 3008; the next call
		// shows that a wrong password answers 3002, not the negated login code.
		assertEquals(3008, call(a));
		sdk.modiUserInfo("wrong", new HashMap<String, Object>(), a = answer());
		assertEquals(3002, call(a));
	}

	@Test
	public void connectionCalls() throws InterruptedException {
		Answer<Object> a = answer();
		sdk.checkAppVersion("com.ixralin.std.clean.smartcontrol", a);
		assertEquals(0, call(a));
		sdk.networkTest(a = answer());
		assertEquals(0, call(a));
		// After diconnect, both networkTest and registerUser answer -1, so the client stays
		// disconnected.
		sdk.diconnect(a = answer());
		assertEquals(0, call(a));
		sdk.networkTest(a = answer());
		assertEquals(-1, call(a));
		assertEquals(-1, register(sdk, "dave", "pw", ""));
	}

	@Test
	public void devices() throws InterruptedException {
		register(sdk, "erin", "pw", "");
		login(sdk, "erin", "pw");
		Answer<Object> a = answer();
		sdk.bindDevice("客厅 空调", "SN1", "devpw", a);
		assertEquals(0, call(a));
		sdk.bindDevice("again", "SN1", "devpw", a = answer());
		// A second bind of SN1 answers 3007, and the list below still shows the first name.
		assertEquals(3007, call(a));

		List<SmartDevice> list = deviceList().object;
		assertEquals(1, list.size());
		assertEquals("客厅 空调", list.get(0).devName);
		// Binding yields a sub-appliance whose devParent is the bound serial; its devSerial fills
		// subSN and subId in the send parameters.
		SmartAppliance app = list.get(0).subDeviceList.get(0);
		assertEquals("SN1", app.devParent);

		sdk.modifyDeviceName("卧室", "SN1", a = answer());
		assertEquals(0, call(a));
		assertEquals("卧室", deviceList().object.get(0).devName);

		byte[] cmd = { 0x55, 0x01, 0x02 };
		// A query string naming device and sub-appliance: with a sub serial S it reads
		// devSN=SN1&subSN=S&devId=SN1&subId=S.
		String params = "devSN=SN1&subSN=" + app.devSerial + "&devId=SN1&subId=" + app.devSerial;
		Answer<ResponseObject> sent = answer();
		sdk.send(7, cmd, params, sent);
		assertEquals(0, sent.await().code);
		// The simulated device echoes the command: retCmd is the 7 sent and retData equals the
		// bytes sent.
		assertEquals(7, sent.object.retCmd);
		assertArrayEquals(cmd, sent.object.retData);

		sdk.unbindDevice("SN1", a = answer());
		assertEquals(0, call(a));
		assertEquals(0, deviceList().object.size());
		sdk.unbindDevice("SN1", a = answer());
		// Once unbound, both a second unbind and a send to SN1 answer 3006.
		assertEquals(3006, call(a));
		sdk.send(7, cmd, params, sent = answer());
		assertEquals(3006, sent.await().code);
	}

	@Test
	public void shares() throws InterruptedException {
		register(sdk, "frank", "pw", "");
		register(sdk, "gina", "pw", "");
		login(sdk, "frank", "pw");
		Answer<Object> a = answer();
		sdk.bindDevice("hall", "SN2", "", a);
		call(a);
		sdk.addShare("frank", "SN2", "SN2-1", 1, "", "", a = answer());
		// Sharing with oneself answers 3005, with an unknown user 3001, and a repeat share to the
		// same user 3009.
		assertEquals(3005, call(a));
		sdk.addShare("nobody", "SN2", "SN2-1", 1, "", "", a = answer());
		assertEquals(3001, call(a));
		sdk.addShare("gina", "SN2", "SN2-1", 1, "", "", a = answer());
		assertEquals(0, call(a));
		sdk.addShare("gina", "SN2", "SN2-1", 1, "", "", a = answer());
		assertEquals(3009, call(a));

		Answer<List<HashMap<String, Object>>> mine = answer();
		sdk.obtainMineShare("SN2", "SN2-1", mine);
		assertEquals(1, mine.await().object.size());
		assertEquals("gina", mine.object.get(0).get("destUser"));
		// shareType comes back as the string "1" although addShare was given the int 1.
		assertEquals("1", mine.object.get(0).get("shareType"));

		NewDeLanSDK gina = connected();
		login(gina, "gina", "pw");
		Answer<List<HashMap<String, Object>>> others = answer();
		gina.obtainOthersShare(others);
		assertEquals("frank", others.await().object.get(0).get("owner"));
		Answer<List<SmartDevice>> ginaDevs = answer();
		gina.obtainDeviceList(ginaDevs);
		// In gina's list the device shared by frank has devBelong 0.
		assertEquals(0, ginaDevs.await().object.get(0).devBelong);

		// The share id comes from the sid entry that obtainMineShare returned; an unknown id such
		// as "404" answers 3009.
		sdk.delShare(mine.object.get(0).get("sid").toString(), a = answer());
		assertEquals(0, call(a));
		sdk.obtainMineShare("SN2", "SN2-1", mine = answer());
		assertEquals(0, mine.await().object.size());
		sdk.delShare("404", a = answer());
		assertEquals(3009, call(a));
	}

	@Test
	public void weatherAndCommonSend() throws InterruptedException {
		Answer<ResponseObject> common = answer();
		sdk.commonSend("/service/x", "getInfo", "", new HashMap<String, Object>(), common);
		// No one has logged in yet, so commonSend answers -100.
		assertEquals(-100, common.await().code);

		register(sdk, "hank", "pw", "");
		login(sdk, "hank", "pw");
		Answer<HashMap<String, Object>> w = answer();
		sdk.queryWeather("广东", "深圳", "南山", w);
		assertEquals("深圳", w.await().object.get("city"));
		Answer<HashMap<String, Object>> again = answer();
		sdk.queryWeather("广东", "深圳", "南山", again);
		// A second query for the same place must give an equal map.
		assertEquals(w.object, again.await().object);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("mode", "auto");
		sdk.commonSend("/service/x", "getInfo", "a=1", data, common = answer());
		assertEquals(0, common.await().code);
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// parseCommonResult splits retData into maps: the first holds funName, and the next holds
		// the data entries sent, here mode=auto.
		assertEquals(0, sdk.parseCommonResult(common.object.retData, items));
		assertEquals("getInfo", items.get(0).get("funName"));
		assertEquals("auto", items.get(1).get("mode"));

		sdk.commonSendUnLogin("/service/pub", "ping", "", new HashMap<String, Object>(), common = answer());
		assertEquals(0, common.await().code);
		HashMap<String, Object> advise = new HashMap<String, Object>();
		advise.put("content", "works well");
		// submitAdvise goes out as funName submitOpinion, and the content entry sent comes back in
		// the second map.
		sdk.submitAdvise(advise, common = answer());
		assertEquals(0, common.await().code);
		items.clear();
		sdk.parseCommonResult(common.object.retData, items);
		assertEquals("submitOpinion", items.get(0).get("funName"));
		assertEquals("works well", items.get(1).get("content"));
	}

	@Test
	public void linkAndScan() throws InterruptedException {
		final List<SmartDevice> found = new ArrayList<SmartDevice>();
		ResponseDevice onFound = new ResponseDevice() {
			public void onScanning(SmartDevice device) {
				found.add(device);
			}
		};
		Answer<Object> a = answer();
		// By the time this answers 0, onScanning has reported a device with serial SN9 and onLine
		// 1.
		sdk.link_start("home-wifi", "wifipw", "SN9", 1000, a, onFound);
		assertEquals(0, call(a));
		assertEquals("SN9", found.get(0).devSerial);
		assertEquals(1, found.get(0).onLine);
		sdk.link_stop(a = answer());
		assertEquals(0, call(a));

		found.clear();
		// found was cleared, so the size check counts only what this scan reports: the one SN9
		// device linked above.
		sdk.scan_start("", "", a = answer(), onFound);
		assertEquals(0, call(a));
		assertEquals(1, found.size());
		assertEquals("SN9", found.get(0).devSerial);
		sdk.scan_stop(a = answer());
		assertEquals(0, call(a));
		// Stopping a scan that is no longer running answers -1.
		sdk.scan_stop(a = answer());
		assertEquals(-1, call(a));
	}
}
