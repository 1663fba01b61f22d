/*
 * Checks application start-up under Robolectric. The LibApplication theme must carry brand 4119
 * and the same AppId and AppKey that IConstants exposes. The error table must hold a message for
 * 3002, and the theme's skin paths under Constant.SKIN_DIR must point to regular files on disk.
 * ServerPushService must be the first service started. MainActivity is then built through its full
 * lifecycle and must stay open with the app name in its title view.
 */
package com.ixralin.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixralin.std.activity.MainActivity;
import com.ixralin.std.base.LibApplication;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.IConstants;
import com.ixralin.std.entity.Theme;
import com.ixralin.std.push.ServerPushService;
import com.ixralin.std.theme.util.Constant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	// 启动：主题、错误码、AppId/AppKey、皮肤文件、推送服务，随后主界面打开
	@Test
	public void appStartsAndMainScreenOpens() {
		LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
		Theme theme = app.getAppTheme();
		assertEquals("4119", theme.getBrand());
		assertEquals(theme.getAppid(), IConstants.AppId);
		assertEquals(theme.getAppkey(), IConstants.AppKey);
		assertFalse(IConstants.AppId.isEmpty());
		assertEquals("密码错误", IConstants.errors.getMessage(3002));
		assertTrue(new File(Constant.SKIN_DIR + theme.getNavigationbar()).isFile());
		assertTrue(new File(Constant.SKIN_DIR + theme.getCommon().getCommonbutton()).isFile());
		// getNextStartedService consumes the earliest recorded service start, so ServerPushService
		// must be the first one the application started.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(ServerPushService.class.getName(), push.getComponent().getClassName());

		// setup runs create, start and resume, so the title must already be filled in after the
		// full start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		assertEquals(app.getString(R.string.app_name),
				((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}
}
