/*
 * Exercises RegisterActivity under Robolectric: the validation messages, the successful
 * registration flow, password visibility toggles, clear buttons and the terms link. setUp resets
 * Cloud and builds a fresh activity for each test. register fills the three fields, clicks and
 * returns the latest toast. Validation failures are read right after the click, while the success
 * path polls with AccountScreensTest.waitFor because registration completes on a background
 * thread.
 */
package com.ixralin.std.activity;

import static com.ixralin.std.activity.AccountScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.util.GlobalStatic;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@Before
	public void setUp() {
		// Clears Cloud so an account registered in one test does not exist in the next.
		Cloud.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	// 填写后点击注册，返回提示
	private String register(String name, String pwd, String confirm) {
		// The toast is read right after the click with no looper idling, so this helper only fits
		// messages shown during the click itself; it returns null if no toast was ever shown.
		edit(R.id.input_username_edit).setText(name);
		edit(R.id.input_password_edit).setText(pwd);
		edit(R.id.confirm_password_edit).setText(confirm);
		activity.findViewById(R.id.register_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refusesBadInputWithItsMessage() {
		// Checks run in this order: empty name (spaces only count as empty), empty password, empty
		// confirmation, a name starting with a digit, the password "abc", and a mismatched
		// confirmation.
		assertEquals(activity.getString(R.string.the_user_name_cannot_be_empty), register(" ", "abc123", "abc123"));
		assertEquals(activity.getString(R.string.password_can_not_be_empty), register("user01", "", "abc123"));
		assertEquals(activity.getString(R.string.confirm_password_can_not_be_empty), register("user01", "abc123", ""));
		assertEquals(activity.getString(R.string.validate_err_username), register("1user01", "abc123", "abc123"));
		assertEquals(activity.getString(R.string.validate_err_password), register("user01", "abc", "abc"));
		assertEquals(activity.getString(R.string.validate_null_confirm_password), register("user01", "abc123", "abc124"));
		// 取消勾选服务协议：注册按钮不可用
		((CheckBox) activity.findViewById(R.id.service_checked)).setChecked(false);
		// performClick still runs the click handler on a disabled view, so the activity's own
		// unchecked-terms message is also checked.
		assertFalse(activity.findViewById(R.id.register_button).isEnabled());
		assertEquals(activity.getString(R.string.not_checked_service), register("user01", "abc123", "abc123"));
		// None of the refused attempts reached Cloud.
		assertEquals(null, Cloud.passwordOf("user01"));
	}

	@Test
	public void registersLogsInSavesLoginAndOpensPerfectInfo() throws Exception {
		register("user01", "abc123", "abc123");
		// Polls because the activity finishes only after the registration callback.
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
		// The extra tells PerfectInfoActivity where it came from; AccountScreensTest passes the
		// same value.
		assertEquals("RegisterActivity", next.getStringExtra("putStrValue"));
		assertEquals("abc123", Cloud.passwordOf("user01"));
		assertEquals("user01", GlobalStatic.getLoginUser(activity));
		// 用户信息表在后台线程写入
		waitFor(() -> new DatabaseHelper().tabIsExist(activity, "USER_INFO")
				&& "abc123".equals(DatabaseOperate.getUserMapItems(activity).get("user01")));
	}

	@Test
	public void eyesToggleClearButtonsClearAndTermsOpen() {
		EditText pwd = edit(R.id.input_password_edit);
		// The first click shows the password as visible text and the second restores the hidden
		// password type.
		activity.findViewById(R.id.visible_input_password_layout).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		activity.findViewById(R.id.visible_input_password_layout).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		activity.findViewById(R.id.visible_confirm_password_layout).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit(R.id.confirm_password_edit).getInputType());

		// Each pair is an edit box id followed by its delete icon id.
		int[][] pairs = { { R.id.input_username_edit, R.id.input_username_delete_img },
				{ R.id.input_password_edit, R.id.input_password_delete_img },
				{ R.id.confirm_password_edit, R.id.confirm_password_delete_img },
				{ R.id.input_phone_no_edit, R.id.input_phone_no_delete_img } };
		for (int[] p : pairs) {
			// Focus is requested first so the field is the active one when its text changes.
			edit(p[0]).requestFocus();
			edit(p[0]).setText("abc");
			assertTrue(activity.findViewById(p[1]).isShown());
			activity.findViewById(p[1]).performClick();
			assertEquals("", edit(p[0]).getText().toString());
			// Clearing the text hides the icon again.
			assertFalse(activity.findViewById(p[1]).isShown());
		}

		activity.findViewById(R.id.service_text).performClick();
		assertEquals(TermOfServiceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
