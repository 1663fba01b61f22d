/*
 * Tests ShareDeviceActivity: it lists the users an appliance is shared with, adds a share for a
 * typed user name and removes one after a confirm dialog. setUp resets Cloud, registers OWNER and
 * FRIEND, logs OWNER in, binds DEV and saves OWNER's login. Some tests add a share through the SDK
 * before open builds the activity with a SmartAppliance extra. The list loads asynchronously, so
 * waitForList polls the main looper until the adapter exists with the expected count.
 */
package com.ixralin.std.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.Device.SmartAppliance;
import com.ixralin.std.adapter.ShareDeviceAdapter;
import com.ixralin.std.base.LibApplication;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.util.GlobalStatic;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceActivityTest {

	private static final String OWNER = "owner01", FRIEND = "friend01", PWD = "pwd123";
	/**
	 * APPLIANCE is "DEV0001-1"; the SDK's addShare calls and the activity's extra use the same DEV
	 * and APPLIANCE pair.
	 */
	private static final String DEV = "DEV0001", APPLIANCE = DEV + "-1";

	private NewDeLanSDK sdk;
	private ShareDeviceActivity activity;

	@Before
	public void setUp() throws Exception {
		Cloud.reset();
		LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
		sdk = app.getSdk();
		assertEquals(0, call(r -> sdk.registerUser(OWNER, PWD, "", "", "", "", r)));
		assertEquals(0, call(r -> sdk.registerUser(FRIEND, PWD, "", "", "", "", r)));
		assertEquals(0, call(r -> sdk.login(OWNER, PWD, "", r)));
		// Binding happens while OWNER is logged in, so DEV is bound under OWNER.
		assertEquals(0, call(r -> sdk.bindDevice("fyj", DEV, "888888", r)));
		GlobalStatic.savaLoginUserConfig(app, OWNER, PWD);
	}

	// SDK调用：等待后台线程的回调，返回错误码
	private static int call(Consumer<ResponseMethod<Object>> c) throws Exception {
		// Same blocking pattern as AccountScreensTest.call, keeping only the error code.
		final CountDownLatch latch = new CountDownLatch(1);
		final int[] code = {Integer.MIN_VALUE};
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
		// Fails after 5 seconds if neither callback runs.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return code[0];
	}

	// 轮询主线程直到条件成立
	private static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Lets results posted back to the main thread update the list and toasts before the
			// check.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private void open() throws Exception {
		SmartAppliance appliance = new SmartAppliance();
		// devParent and devSerial must match DEV and APPLIANCE, or shares added through the SDK
		// would not be listed.
		appliance.devParent = DEV;
		appliance.devSerial = APPLIANCE;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceActivity.class);
		intent.putExtra("putSerValue", appliance);
		activity = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
	}

	private ListAdapter list() {
		// Null until the activity has set an adapter after loading.
		return ((ListView) activity.findViewById(R.id.listview)).getAdapter();
	}

	// 列表载入完成且共享用户数为n
	private void waitForList(int n) throws Exception {
		// The null check comes first because the adapter is only set once loading is done.
		waitFor(() -> list() != null && list().getCount() == n);
	}

	private void share(String user) {
		((EditText) activity.findViewById(R.id.username_edit)).setText(user);
		activity.findViewById(R.id.confirm_button).performClick();
	}

	private void waitForToast(int resId) throws Exception {
		final String text = activity.getString(resId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addsShareForTypedUserAndReloads() throws Exception {
		open();
		// The list starts empty, adding FRIEND reloads it to one row, and the input box is
		// cleared.
		waitForList(0);
		share(FRIEND);
		waitForList(1);
		assertEquals(FRIEND, ((ShareDeviceAdapter) list()).getItem(0).getDestUser());
		assertEquals("", ((EditText) activity.findViewById(R.id.username_edit)).getText().toString());
	}

	@Test
	public void listsSharesAndRefusesEmptyRepeatedAndOwnName() throws Exception {
		// Added through the SDK before opening, so the first load already shows one share.
		assertEquals(0, call(r -> sdk.addShare(FRIEND, DEV, APPLIANCE, 1, "", "", r)));
		open();
		waitForList(1);
		assertEquals(FRIEND, ((ShareDeviceAdapter) list()).getItem(0).getDestUser());

		// A name of spaces only counts as empty.
		share("  ");
		waitForToast(R.string.the_user_name_cannot_be_empty);
		share(FRIEND);
		waitForToast(R.string.share_to_user_repeat);
		// 共享给自己：云端返回3005
		share(OWNER);
		waitForToast(R.string.control_prompt_share_can_not_be_shared_to_cur_user);
		// None of the three refused attempts changed the list.
		assertEquals(1, list().getCount());
	}

	@Test
	public void deletesShareAfterConfirm() throws Exception {
		assertEquals(0, call(r -> sdk.addShare(FRIEND, DEV, APPLIANCE, 1, "", "", r)));
		open();
		waitForList(1);
		// getView builds row 0 directly, so its delete control can be clicked without relying on
		// list layout.
		list().getView(0, null, (ListView) activity.findViewById(R.id.listview))
				.findViewById(R.id.share_delete_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.control_prompt_remove_share), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog deletes the share, and the reloaded list becomes empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForList(0);
	}
}
