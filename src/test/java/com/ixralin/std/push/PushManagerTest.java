/*
 * Checks PushManager's two entry points. registerPushMessage starts ServerPushService with the app
 * info only while the push-enabled flag is on. NotifyMessage posts a notification whose tap opens
 * the builder's activity with the message extra unchanged.
 */
package com.ixralin.std.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixralin.std.activity.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerPushMessageStartsServiceUnlessOpenFlagFalse() {
		// Clears recorded starts so getNextStartedService sees only this test's call.
		shadowOf(app).clearStartedServices();
		ServerPushService.setEanbled(app, false);
		// With the flag off, it returns false and starts no service.
		assertFalse(PushManager.registerPushMessage(app, "corp", "key", "app1", "", null, null));
		assertNull(shadowOf(app).getNextStartedService());

		ServerPushService.setEanbled(app, true);
		assertTrue(PushManager.registerPushMessage(app, "corp", "key", "app1", "", null, null));
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(ServerPushService.class.getName(), i.getComponent().getClassName());
		// The service intent carries a PushAppInfo whose appId is the third argument.
		assertEquals("app1", ((PushAppInfo) i.getSerializableExtra("appInfo")).appId);
	}

	@Test
	public void notifyMessagePostsNotificationThatOpensBuilderClass() throws Exception {
		String extra = "{\"t\":1,\"c\":\"hi\"}";
		// The builder fixes the target activity and ticker text; the remaining arguments are id,
		// title, content and extra.
		assertTrue(PushManager.NotifyMessage(app, new PushNotificationBuilder(PushActivity.class, "新消息"),
				"1", "标题", "内容", extra));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("标题", shadowOf(n).getContentTitle().toString());
		assertEquals("内容", shadowOf(n).getContentText().toString());
		assertEquals("新消息", n.tickerText.toString());

		// Sending the PendingIntent records the activity start on the application.
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(extra, open.getStringExtra("extra"));
	}
}
