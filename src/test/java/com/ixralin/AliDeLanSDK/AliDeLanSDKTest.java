/*
 * Exercises AliDeLanSDK against the simulated Cloud. setUp clears Cloud state, registers user
 * alice through a NewDeLanSDK and builds a fresh AliDeLanSDK, so each test must call connect
 * before login or user calls. Results arrive on background threads through ResponseMethod, and
 * Result turns them into a blocking await with a five-second limit. Other tests wrap the
 * registered RpcService to capture the request url, subclass AliDeLanSDK to drop native error
 * replies, and feed truncated XML straight into the SDKFunctions parsers.
 */
package com.ixralin.AliDeLanSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.plugin.RpcService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.service.registry.ServiceRegistry;
import com.ixralin.BasicSDK.Cloud;
import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.DeLanSDK.ResponseObject;
import com.ixralin.Device.SmartDevice;
import com.ixralin.Encrypt.MD5;
import com.ixralin.utility.SDKFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AliDeLanSDKTest {

	// 等待后台线程回调的结果
	static class Result<T> implements ResponseMethod<T> {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written by success or failure on the callback thread and read by await only after the
		 * latch has opened.
		 */
		volatile int code = 1;

		public void success(int errCode, T object) { code = errCode; done.countDown(); }

		public void failure(int errCode) { code = errCode; done.countDown(); }

		/**
		 * Fails with "no answer" if neither callback fires within five seconds, so a call that
		 * never replies cannot hang the run; otherwise returns the stored code.
		 */
		int await() throws InterruptedException {
			assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
			return code;
		}
	}

	private AliDeLanSDK sdk;

	@Before
	public void setUp() throws Exception {
		// Clears the simulated cloud so alice can be registered again in every test;
		// NewDeLanSDKTest shows a repeated registration answers 3003.
		Cloud.reset();
		// 通过NewDeLanSDK在云端注册用户
		NewDeLanSDK dl = new NewDeLanSDK(RuntimeEnvironment.getApplication());
		Result<Object> con = new Result<Object>();
		dl.connect("http://app.appliance-cloud.example:8188", "appId", "appKey", con);
		assertEquals(0, con.await());
		Result<Object> reg = new Result<Object>();
		dl.registerUser("alice", "secret1", "", "", "", "", reg);
		assertEquals(0, reg.await());
		// A separate client that has not connected yet; loginBeforeConnectReturnsMinusOne depends
		// on that.
		sdk = new AliDeLanSDK(RuntimeEnvironment.getApplication());
	}

	// connect 在云通道注册后经 ResponseMethod 回答
	private void connect() throws InterruptedException {
		Result<Object> con = new Result<Object>();
		// connect answers twice: a synchronous return value and later a code through con, and both
		// must be 0.
		assertEquals(0, sdk.connect("http://app.appliance-cloud.example:8188", "appId", "appKey", con));
		assertEquals(0, con.await());
	}

	private int login(String password) throws InterruptedException {
		Result<Object> res = new Result<Object>();
		assertEquals(0, sdk.login("alice", password, "", res));
		return res.await();
	}

	@Test
	public void loginAfterConnectOpensSessionForUserCalls() throws Exception {
		connect();
		assertEquals(0, login("secret1"));
		// 等待云端回复的调用 (以前永远阻塞)
		Result<HashMap<String, Object>> info = new Result<HashMap<String, Object>>();
		sdk.obtainUserInfo(info);
		assertEquals(0, info.await());
	}

	@Test
	public void wrongPasswordReachesFailure() throws Exception {
		connect();
		// The synchronous login return is still 0; the wrong password shows up only as 3002
		// through the callback.
		assertEquals(3002, login("wrong"));
	}

	@Test
	public void loginBeforeConnectReturnsMinusOne() {
		// Without connect, login refuses at once by returning -1, so the Result is never awaited.
		assertEquals(-1, sdk.login("alice", "secret1", "", new Result<Object>()));
	}

	@Test
	public void logoutReachesResponseMethod() throws Exception {
		connect();
		assertEquals(0, login("secret1"));
		Result<Object> out = new Result<Object>();
		sdk.logout(out);
		assertEquals(0, out.await());
	}

	// 登录请求的url只带签名，不带appKey和密码的MD5
	@Test
	public void loginUrlCarriesNeitherAppKeyNorPasswordHash() throws Exception {
		connect();
		// Kept so the wrapper can forward each call to the real service and the login still
		// completes.
		final RpcService rpc = AlibabaSDK.getService(RpcService.class);
		final StringBuilder url = new StringBuilder();
		// Records each request's url parameter before delegating; the finally block puts the
		// original service back so nothing after this sees the wrapper.
		ServiceRegistry.register(RpcService.class, new RpcService() {
			public void call(ServiceRequest request, ServiceRequestCallback callback) {
				url.append(request.getParameter("url"));
				rpc.call(request, callback);
			}
		});
		try {
			assertEquals(0, login("secret1"));
		} finally {
			ServiceRegistry.register(RpcService.class, rpc);
		}
		// The message argument prints the captured url if either check fails.
		assertFalse(url.toString(), url.toString().contains("appKey"));
		assertFalse(url.toString(), url.toString().contains(MD5.getMD5String("secret1")));
	}

	// 原生库出错时不回复
	public static class NoErrorReply extends AliDeLanSDK {
		public NoErrorReply() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public int receive_callback(int errCode, int cmd, byte[] data, long userData) {
			// Passes on only successful native callbacks; for any non-zero errCode it returns 0
			// and delivers nothing, like a native layer that sends no reply on error.
			return errCode == 0 ? super.receive_callback(errCode, cmd, data, userData) : 0;
		}
	}

	// 原生调用出错没有回复也没有数据：不等待，报告失败
	@Test
	public void failedNativeCallEndsInFailure() throws Exception {
		Result<ResponseObject> send = new Result<ResponseObject>();
		// No connect or login happened, so the native call fails, and the SDK must still end with
		// a non-zero code rather than wait for the reply NoErrorReply swallows.
		new NoErrorReply().send(1, "on".getBytes(), "devSN=SN1", send);
		assertTrue(send.await() != 0);
	}

	// 不完整的回复xml得到错误码-1，而不是空指针异常
	@Test
	public void truncatedReplyGivesMinusOne() {
		// The XML stops after the opening smartDeviceList tag with nothing closed, and each of the
		// three parsers must report -1.
		byte[] cut = "<response errCode=\"0\"><result><smartDeviceList>".getBytes();
		assertEquals(-1, SDKFunctions.parseResultCode(cut));
		assertEquals(-1, SDKFunctions.parseDeviceList(cut, new ArrayList<SmartDevice>()));
		assertEquals(-1, SDKFunctions.parseDevice(cut, new SmartDevice(), "192.168.1.2"));
	}
}
