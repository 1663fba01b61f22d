package com.ixralin.std.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixralin.pushserver.PushServer;
import com.ixralin.std.activity.PushActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.config.IConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ServerPushServiceTest {
	private PushServer server;
	private Application app;
	private NotificationManager nm;
	private ServiceController<ServerPushService> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for an earlier test's thread to exit, so messageThreads counts only this test's
		// thread.
		waitFor(() -> messageThreads().isEmpty());
		server = new PushServer("127.0.0.1", IConstants.PushPort);
	}

	@After
	public void tearDown() {
		// The controller is null in the PushActivity-only test, and also after
		// destroyStopsMessageThread destroys and clears it, so destroy runs at most once.
		if (controller != null)
			controller.destroy();
		server.stop();
	}

	@Test
	public void appStartPushMessageBecomesNotificationThatOpensIt() throws Exception {
		Intent start = shadowOf(app).getNextStartedService(); // 品牌4119启动时拉起的服务
		assertEquals(ServerPushService.class.getName(), start.getComponent().getClassName());
		// Starts the service with the recorded intent unchanged, so it receives the same extras.
		controller = Robolectric.buildService(ServerPushService.class, start).create().startCommand(0, 1);
		String extra = "{\"t\":2,\"c\":\"http://push-host.example/m1\"}";
		server.send(Common.CleanPushAppId, "标题", "正文", extra);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// contentView is a RemoteViews; apply inflates it so the title and body text views can be
		// read.
		View v = n.contentView.apply(app, null);
		assertEquals("标题", ((TextView) v.findViewById(R.id.notificat_title)).getText().toString());
		assertEquals("正文", ((TextView) v.findViewById(R.id.notificat_context)).getText().toString());

		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(extra, open.getStringExtra("extra"));
		PushActivity a = Robolectric.buildActivity(PushActivity.class, open).setup().get();
		// With "t" 2 the activity loads "c" as a URL; the next test shows "t" 1 rendering "c" as
		// HTML instead.
		assertEquals("http://push-host.example/m1", webOf(a).getLastLoadedUrl());
	}

	@Test
	public void pushActivityShowsOtherMessagesAsHtml() {
		Intent i = new Intent(app, PushActivity.class).putExtra("extra", "{\"t\":1,\"c\":\"<b>hi</b>\"}");
		PushActivity a = Robolectric.buildActivity(PushActivity.class, i).setup().get();
		ShadowWebView w = webOf(a);
		// No URL is loaded; the message body is wrapped in a body element.
		assertNull(w.getLastLoadedUrl());
		assertTrue(w.getLastLoadData().data.contains("<body><b>hi</b></body>"));

		// 音量键不关闭消息界面，返回键关闭
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void tickAlarmHoldsWakeLockAndResetRebuildsThread() throws Exception {
		controller = Robolectric.buildService(ServerPushService.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The repeating alarm fires every 5 * 60 * 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000, alarm.interval);
		shadowOf(app).clearStartedServices();
		alarm.operation.send();
		// Idling runs what the alarm's PendingIntent triggers on the main thread, which ends in a
		// service start carrying CMD TICK.
		shadowOf(Looper.getMainLooper()).idle();
		Intent tick = shadowOf(app).getNextStartedService();
		assertEquals("TICK", tick.getStringExtra("CMD"));
		// TICK takes a wake lock that stays held until a message is handled.
		controller.withIntent(tick).startCommand(0, 2);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// Keeps the current thread so the test can show that RESET replaces it.
		Thread old = messageThreads().get(0);
		controller.withIntent(new Intent(app, ServerPushService.class).putExtra("CMD", "RESET"))
				.startCommand(0, 3);
		// The old thread must be dead and exactly one new one running.
		waitFor(() -> !old.isAlive() && messageThreads().size() == 1);
		// 新线程照常收消息，处理完释放唤醒锁
		server.send(Common.CleanPushAppId, "s", "b", "{}");
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		waitFor(() -> !lock.isHeld());
	}

	@Test
	public void destroyStopsMessageThread() throws Exception {
		controller = Robolectric.buildService(ServerPushService.class).create();
		server.send(Common.CleanPushAppId, "s", "b", "{}");
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1); // 线程已在等下一条消息
		controller.destroy();
		controller = null;
		// Destroying the service ends its receiving thread.
		waitFor(() -> messageThreads().isEmpty());
	}

	@Test
	public void boundClientReadsAndSetsFlagsAndToken() throws Exception {
		controller = Robolectric.buildService(ServerPushService.class).create();
		// asInterface wraps the binder returned by onBind; the calls below go to the service
		// directly.
		IServicePush push = IServicePush.Stub.asInterface(
				controller.get().onBind(new Intent(app, ServerPushService.class)));
		assertTrue(push.iIsEanbled());
		push.iSetEanbled(false);
		// The flag set through the binder is the same one PushManager.isPushEnabled reads.
		assertFalse(PushManager.isPushEnabled(app));
		assertFalse(push.iGetCommonStatus());
		push.iSetCommonStatus(true);
		assertTrue(push.iGetCommonStatus());
		String token = push.iGetPushTokenId();
		// The token is 32 characters long and stays the same across calls.
		assertEquals(32, token.length());
		assertEquals(token, push.iGetPushTokenId());

		// 客户端解绑后，下一次TICK重建推送线程，消息照常送达
		controller.unbind();
		// Unbinding alone ends the receiving thread.
		waitFor(() -> messageThreads().isEmpty());
		controller.withIntent(new Intent(app, ServerPushService.class).putExtra("CMD", "TICK")).startCommand(0, 2);
		server.send(Common.CleanPushAppId, "s", "b", "{}");
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
	}

	private static ShadowWebView webOf(PushActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	private static List<Thread> messageThreads() {
		// Scans every live thread for the name the service gives its receiving thread.
		List<Thread> l = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("MessageThread".equals(t.getName()) && t.isAlive())
				l.add(t);
		return l;
	}

	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Up to 100 checks 50 ms apart, about 5 seconds; the final assert tests the condition once
		// more, so it passes if the condition became true after the last sleep.
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(ok.getAsBoolean());
	}
}
