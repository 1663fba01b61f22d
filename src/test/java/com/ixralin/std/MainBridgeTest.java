/*
 * Tests the broadcast bridge that MainActivity runs. A request broadcast carrying
 * IConstants.CheckCode becomes an SDK call, and its result returns as a reply broadcast. setUp
 * clears Cloud, starts MainActivity and registers a receiver that collects every reply for the
 * four reply actions. roundTrip sends a request and pumps the main looper until a reply arrives.
 * call waits on a latch for the direct SDK calls that log in or bind. The tests cover weather,
 * device send, both common sends, a wrong check code, another package's broadcasts, and how error
 * codes become toasts or close the screen.
 */
package com.ixralin.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.std.activity.MainActivity;
import com.ixralin.std.base.LibApplication;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.config.IConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainBridgeTest {
	private LibApplication app;
	private MainActivity main;
	/**
	 * Filled by the receiver on the main looper; roundTrip clears it before each request and
	 * expects exactly one reply.
	 */
	private final ArrayList<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() {
		Cloud.reset();
		app = (LibApplication) RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Common.ActionRecevierSend);
		filter.addAction(Common.ActionRecevierWeather);
		filter.addAction(Common.ActionRecevierCommonSend);
		filter.addAction(Common.ActionRecevierCommonSendUnLogin);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				received.add(i);
			}
		}, filter);
	}

	// SDK调用：等待后台线程的回调，返回错误码
	private static int call(Consumer<ResponseMethod<Object>> c) throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);
		// Integer.MIN_VALUE marks that no callback ran; a one-element array lets the anonymous
		// callback store the code.
		final int[] code = { Integer.MIN_VALUE };
		c.accept(new ResponseMethod<Object>() {
			public void success(int errCode, Object o) {
				code[0] = errCode;
				latch.countDown();
			}

			public void failure(int errCode) {
				code[0] = errCode;
				latch.countDown();
			}
		});
		// Fails the test if neither callback fires within five seconds.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return code[0];
	}

	// 注册并登录
	private void login() throws Exception {
		// Uses the SDK held by LibApplication; bridge requests that follow succeed only with this
		// session, as errorCodesShowMessageOrCloseScreen shows with -100.
		final NewDeLanSDK sdk = app.getSdk();
		assertEquals(0, call(r -> sdk.registerUser("user01", "pwd123", "", "", "", "", r)));
		assertEquals(0, call(r -> sdk.login("user01", "pwd123", "", r)));
	}

	// 发广播，等待回执广播
	private Intent roundTrip(Intent intent) throws Exception {
		received.clear();
		app.sendBroadcast(intent);
		// Replies are delivered on the main looper, so the loop runs pending tasks every 5 ms for
		// up to five seconds; a later reply leaves received empty and fails the size check.
		long end = System.currentTimeMillis() + 5000;
		while (received.isEmpty() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		// Exactly one reply is expected, so a request handled twice also fails here.
		assertEquals(1, received.size());
		return received.get(0);
	}

	/**
	 * Builds a common-send request: valid check code, the given uri, function setMode, uriParams
	 * devSN=1, and a one-item list holding mode=1 under the given extra name, which the tests pair
	 * with the action.
	 */
	private static Intent common(String action, String extra, String uri) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("mode", "1");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(data);
		return new Intent(action).putExtra("checkCode", IConstants.CheckCode).putExtra("uri", uri)
				.putExtra("funcName", "setMode").putExtra("uriParams", "devSN=1").putExtra(extra, list);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void weatherRoundTrip() throws Exception {
		login();
		Intent back = roundTrip(new Intent(Common.ActionWeather).putExtra("checkCode", IConstants.CheckCode)
				.putExtra("province", "Zhejiang").putExtra("city", "Hangzhou").putExtra("district", "Xihu"));
		assertEquals(0, back.getIntExtra("errCode", -9));
		// The weather reply is a list of maps, and the first one repeats the requested city.
		ArrayList<HashMap<String, Object>> weather = (ArrayList<HashMap<String, Object>>) back
				.getSerializableExtra("weather");
		assertEquals("Hangzhou", weather.get(0).get("city"));
	}

	@Test
	public void sendRoundTrip() throws Exception {
		login();
		// The device must be bound first; the request's object names DEV1 as devParent and DEV1-1
		// as devSerial, and the reply returns the sent bytes in retData.
		assertEquals(0, call(r -> app.getSdk().bindDevice("fyj", "DEV1", "888888", r)));
		Intent back = roundTrip(new Intent(Common.ActionSend).putExtra("checkCode", IConstants.CheckCode)
				.putExtra("object", "{\"devParent\":\"DEV1\",\"devSerial\":\"DEV1-1\"}")
				.putExtra("data", new byte[] { 1, 2, 3 }));
		assertEquals(Common.ActionRecevierSend, back.getAction());
		assertEquals(0, back.getIntExtra("errCode", -9));
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getByteArrayExtra("retData"));
	}

	@Test
	public void wrongCheckCodeIsIgnored() {
		// The check code has a prefix added and must not match, so after running the looper no
		// dialog has appeared.
		app.sendBroadcast(new Intent(Common.ActionWeather).putExtra("checkCode", "bad" + IConstants.CheckCode)
				.putExtra("city", "Hangzhou"));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
	}

	// 其他应用没有广播权限：既不能发请求，也收不到回执
	@Test
	public void otherAppsCanNeitherSendNorReadBroadcasts() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Installs a second package and takes a Context for it, so its broadcast and its receiver
		// act as another app.
		shadowOf(app.getPackageManager()).installPackage(info);
		Context other = app.createPackageContext(info.packageName, 0);
		final ArrayList<Intent> stolen = new ArrayList<Intent>();
		other.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				stolen.add(i);
			}
		}, new IntentFilter(Common.ActionRecevierWeather));
		login();
		Intent weather = new Intent(Common.ActionWeather).putExtra("checkCode", IConstants.CheckCode)
				.putExtra("province", "Zhejiang").putExtra("city", "Hangzhou").putExtra("district", "Xihu");

		// The same request from the other package must be ignored; sent from the app itself it
		// then succeeds, while the other package's reply receiver stays empty.
		other.sendBroadcast(weather);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());

		assertEquals(0, roundTrip(weather).getIntExtra("errCode", -9));
		assertTrue(stolen.isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commonSendRoundTrips() throws Exception {
		Intent back = roundTrip(common(Common.ActionCommonSendUnLogin, "commonSendUnLogin", "/service/x"));
		assertEquals(Common.ActionRecevierCommonSendUnLogin, back.getAction());
		assertEquals(0, back.getIntExtra("errCode", -9));
		login();
		back = roundTrip(common(Common.ActionCommonSend, "commonSend", "/service/x"));
		assertEquals(0, back.getIntExtra("errCode", -9));
		ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) back
				.getSerializableExtra("result");
		assertEquals("setMode", result.get(0).get("funName"));
		assertFalse(main.isFinishing());
	}

	// 错误码提示；-100 提示登录失效并关闭界面
	@Test
	public void errorCodesShowMessageOrCloseScreen() throws Exception {
		// An empty uri makes commonSendUnLogin answer -1; the bridge toasts that code's message
		// from IConstants.errors and keeps the screen open.
		Intent back = roundTrip(common(Common.ActionCommonSendUnLogin, "commonSendUnLogin", ""));
		assertEquals(-1, back.getIntExtra("errCode", 0));
		assertNotNull(IConstants.errors.getMessage(-1));
		assertEquals(IConstants.errors.getMessage(-1), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Without login commonSend answers -100; the bridge toasts loginExpired and finishes
		// MainActivity.
		back = roundTrip(common(Common.ActionCommonSend, "commonSend", "/service/x"));
		assertEquals(-100, back.getIntExtra("errCode", 0));
		assertEquals(app.getString(R.string.loginExpired), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
