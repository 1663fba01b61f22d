/*
 * Drives the account screens (terms of service, profile completion, personal info, single-field
 * editing and password change) under Robolectric, with Cloud state cleared by Cloud.reset before
 * each test. setUp registers and logs in one fixed user through the SDK, then writes the same
 * credentials to the saved login config and the local user table, so every screen opens with a
 * logged-in user. The static helpers turn callback-style SDK calls into blocking calls and poll
 * the main looper until background results reach the UI. Tests then assert on toasts, started
 * intents and the Cloud state after each click. call and waitFor are package-visible, and
 * RegisterActivityTest reuses waitFor.
 */
package com.ixralin.std.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.DeLanSDK.NewDeLanSDK;
import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.std.base.LibApplication;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.util.GlobalStatic;
import com.js.databaseoperate.DatabaseOperate;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * PWD is also the old password typed in the password test and the password passed to
	 * modiUserInfo, so changing it here changes all of them.
	 */
	private static final String USER = "user01", PWD = "abc123";

	private LibApplication app;
	/**
	 * The application's own SDK instance, so calls made here act on the same account the
	 * activities use.
	 */
	private NewDeLanSDK sdk;

	// 注册并登录，保存登录信息
	@Before
	public void setUp() throws Exception {
		// Reset comes first so registration starts from empty Cloud state, independent of earlier
		// tests.
		Cloud.reset();
		app = (LibApplication) RuntimeEnvironment.getApplication();
		sdk = app.getSdk();
		// Only the error code is checked, and 0 is expected for both registration and login.
		assertEquals(0, call(r -> sdk.registerUser(USER, PWD, "", "", "", "", r)));
		assertEquals(0, call(r -> sdk.login(USER, PWD, "", r)));
		// Stores the login in config and in the USER_INFO table, as RegisterActivity does after
		// registering; the password test later reads this row back through getUserMapItems.
		GlobalStatic.savaLoginUserConfig(app, USER, PWD);
		// The table is created before the row is inserted.
		DatabaseOperate.CreateUserInfo(app);
		DatabaseOperate.insertUserInfo(app, "", USER, PWD, "123456", 1, "true", "123456", 1);
	}

	// SDK调用：等待后台线程的回调，返回[错误码, 结果]
	static Object[] result(Consumer<ResponseMethod<Object>> c) throws Exception {
		// One count, so whichever callback fires first releases the waiting test thread.
		final CountDownLatch latch = new CountDownLatch(1);
		// Slot 0 holds the error code and slot 1 the result object, which stays null when failure
		// is called.
		final Object[] res = { Integer.MIN_VALUE, null };
		c.accept(new ResponseMethod<Object>() {
			public void success(int errCode, Object o) {
				res[0] = errCode;
				res[1] = o;
				latch.countDown();
			}

			public void failure(int errCode) {
				res[0] = errCode;
				latch.countDown();
			}
		});
		// Waits at most 5 seconds, so a callback that never comes fails here instead of hanging
		// the test.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return res;
	}

	static int call(Consumer<ResponseMethod<Object>> c) throws Exception {
		// Unboxes the error code; for example call(r -> sdk.login(USER, PWD, "", r)) yields 0 on
		// success.
		return (Integer) result(c)[0];
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private HashMap<String, Object> userInfo() throws Exception {
		// The raw cast lets the Object-typed callback be passed to obtainUserInfo; slot 1 is the
		// user map read with keys such as real_name, mobile and email, or null if the call failed.
		return (HashMap<String, Object>) result(r -> sdk.obtainUserInfo((ResponseMethod) r))[1];
	}

	// 轮询主线程直到条件成立
	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Runs main-thread work posted by background callbacks, such as toasts and view
			// updates, before each check.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that becomes true on the
			// last pass still succeeds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Sets the target class on the caller's intent, so callers only need to supply extras.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup() brings the activity through creation to a visible, resumed state before it is
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String startedClass(Activity a) {
		// Pops the next started intent, so each call consumes one start; a second call sees the
		// start after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void waitForToast(Activity a, int resId) throws Exception {
		// Resolves the message before polling, so the comparison uses the activity's own
		// resources.
		final String s = a.getString(resId);
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void termOfServiceShowsLicenseText() throws Exception {
		TermOfServiceActivity a = open(TermOfServiceActivity.class, new Intent());
		// Chooses the same asset file the screen is expected to show, based on the theme language.
		String name = "english".equals(app.getAppTheme().getApplanguage()) ? "licenseagreement_en.txt" : "licenseagreement_cn.txt";
		InputStream in = a.getAssets().open(name);
		// The "\\A" delimiter makes next() return the whole stream as a single token.
		String license = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertEquals(license, text(a, R.id.service_tv));
	}

	@Test
	public void perfectInfoAuthCodeChecksPhoneAndCountsDown() throws Exception {
		PerfectInfoActivity a = open(PerfectInfoActivity.class, new Intent().putExtra("putStrValue", "RegisterActivity"));
		a.findViewById(R.id.auth_code_button).performClick();
		// An empty phone field gets phone_cannot_be_empty, "12345" gets input_phone, and only
		// "13800138000" is accepted.
		waitForToast(a, R.string.phone_cannot_be_empty);
		type(a, R.id.phone_edit, "12345");
		a.findViewById(R.id.auth_code_button).performClick();
		waitForToast(a, R.string.input_phone);
		type(a, R.id.phone_edit, "13800138000");
		a.findViewById(R.id.auth_code_button).performClick();
		// The button label turning into digits only shows that the countdown started, and Cloud
		// then holds a code for that number.
		waitFor(() -> text(a, R.id.auth_code_button).matches("\\d+"));
		assertTrue(Cloud.smsCodeOf("13800138000") != null);
	}

	@Test
	public void perfectInfoSubmitsThenSkipGoesToMain() throws Exception {
		PerfectInfoActivity a = open(PerfectInfoActivity.class, new Intent().putExtra("putStrValue", "RegisterActivity"));
		// Requests a code directly (type argument 4) so Cloud has one to type into the form.
		assertEquals(0, call(r -> sdk.obtainSMSAuthCode(4, "13800138000", "", r)));
		type(a, R.id.nick_name_edit, "Zhang San");
		type(a, R.id.email_edit, "zs@example.com");
		type(a, R.id.phone_edit, "13800138000");
		type(a, R.id.auth_code_edit, Cloud.smsCodeOf("13800138000"));
		a.findViewById(R.id.confirm_button).performClick();
		// The screen finishes only after the asynchronous submit returns, so this polls.
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), startedClass(a));
		// Reads the saved values back from Cloud through the SDK.
		HashMap<String, Object> info = userInfo();
		assertEquals("Zhang San", info.get("real_name"));
		assertEquals("13800138000", info.get("mobile"));
		assertEquals("zs@example.com", info.get("email"));

		PerfectInfoActivity b = open(PerfectInfoActivity.class, new Intent().putExtra("putStrValue", "RegisterActivity"));
		// On a fresh instance, right_text moves to MainActivity without any submit.
		b.findViewById(R.id.right_text).performClick();
		assertEquals(MainActivity.class.getName(), startedClass(b));
	}

	@Test
	public void personalShowsInfoOpensModifyAndTakesResult() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("realName", "Li Si");
		// Sets the real name before opening the screen, under the map key realName.
		assertEquals(0, call(r -> sdk.modiUserInfo(PWD, map, r)));
		PersonalActivity a = open(PersonalActivity.class, new Intent());
		// The nick name field showing USER means the info has loaded; the email is unset, so its
		// field shows the hint text.
		waitFor(() -> USER.equals(text(a, R.id.per_nick_name_edit)));
		assertEquals("Li Si", text(a, R.id.per_real_name_edit));
		assertEquals(a.getString(R.string.personal_hint), text(a, R.id.per_email_edit));

		a.findViewById(R.id.per_email_layout).performClick();
		Intent modify = shadowOf(a).getNextStartedActivity();
		assertEquals(ModifyInfoActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals(a.getString(R.string.personal_email), modify.getCharSequenceExtra("title").toString());
		assertEquals(a.getString(R.string.personal_hint), modify.getCharSequenceExtra("content").toString());
		Intent data = new Intent().putExtra("title", a.getString(R.string.personal_email)).putExtra("result", "ls@example.com");
		// Feeds back the result ModifyInfoActivity produces (code 0x45, as the next test asserts);
		// the title extra selects which field is updated.
		shadowOf(a).receiveResult(modify, 0x45, data);
		assertEquals("ls@example.com", text(a, R.id.per_email_edit));

		a.findViewById(R.id.per_change_password_layout).performClick();
		assertEquals(ModifyPasswordActivity.class.getName(), startedClass(a));
	}

	@Test
	public void modifyInfoChecksAndSavesTheField() throws Exception {
		Intent intent = new Intent().putExtra("title", (CharSequence) app.getString(R.string.personal_email))
				.putExtra("content", (CharSequence) app.getString(R.string.personal_hint));
		ModifyInfoActivity a = open(ModifyInfoActivity.class, intent);
		// A content extra equal to the hint text leaves the edit box empty.
		assertEquals("", text(a, R.id.modify_info_edit));
		// "ls@" is rejected with input_email before anything is saved.
		type(a, R.id.modify_info_edit, "ls@");
		a.findViewById(R.id.confirm_button).performClick();
		waitForToast(a, R.string.input_email);
		type(a, R.id.modify_info_edit, "ls@example.com");
		a.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> a.isFinishing());
		// Result code and title must match what PersonalActivity accepts in the previous test.
		assertEquals(0x45, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.personal_email), shadowOf(a).getResultIntent().getStringExtra("title"));
		assertEquals("ls@example.com", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals("ls@example.com", userInfo().get("email"));
	}

	@Test
	public void modifyPasswordChecksThenChangesItAndSavedLogin() throws Exception {
		ModifyPasswordActivity a = open(ModifyPasswordActivity.class, new Intent());
		type(a, R.id.old_password_edit, PWD);
		type(a, R.id.new_password_edit, "new456");
		// The confirmation differs by one character, so validate_null_confirm_password is
		// expected.
		type(a, R.id.confirm_new_password_edit, "new457");
		a.findViewById(R.id.confirm_button).performClick();
		waitForToast(a, R.string.validate_null_confirm_password);
		type(a, R.id.confirm_new_password_edit, "new456");
		a.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> a.isFinishing());
		// The new password must reach the local user table and Cloud, and must work for a fresh
		// login.
		assertEquals("new456", DatabaseOperate.getUserMapItems(a).get(USER));
		assertEquals("new456", Cloud.passwordOf(USER));
		assertEquals(0, call(r -> sdk.login(USER, "new456", "", r)));
	}
}
