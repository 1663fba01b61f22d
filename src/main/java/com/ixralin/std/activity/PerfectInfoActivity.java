/*
 * Collects optional profile details (nickname, age, email) plus a required mobile number and SMS
 * code, and submits them to the SDK. init applies the theme to the title bar, buttons and input
 * frames, then loads the logged-in user name, that user's stored password and the caller tag used
 * when leaving. authCode and perfectInfo validate input, show a progress dialog and pass every SDK
 * outcome to sendMessage under a function id. callback then starts the resend countdown or leaves
 * the screen. Skipping, the back key and a successful submit all leave through goMainActivity,
 * which picks the exit from the caller tag.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.std.base.LibNewActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.listener.EditChangedListener;
import com.ixralin.std.listener.EditFocusChangeListener;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.CheckTools;
import com.ixralin.std.util.GlobalStatic;
import com.ixralin.std.util.StringUtils;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 完善资料
 */
public class PerfectInfoActivity extends LibNewActivity {
	@ViewInject(id = R.id.title_layout)
	private LinearLayout title_layout;
	@ViewInject(id = R.id.head_layout)
	private RelativeLayout head_layout;
	@ViewInject(id = R.id.head_line)
	private View head_line;
	@ViewInject(id = R.id.left_text)
	private TextView left_text;
	@ViewInject(id = R.id.title_text)
	private TextView title_text;
	@ViewInject(id = R.id.right_text, click = "onClick")
	private TextView right_text;

	@ViewInject(id = R.id.content_layout)
	private LinearLayout content_layout;
	@ViewInject(id = R.id.hint_text)
	private TextView hint_text;
	@ViewInject(id = R.id.nick_name_layout)
	private RelativeLayout nick_name_layout;
	@ViewInject(id = R.id.nick_name_edit)
	private EditText nick_name_edit;
	@ViewInject(id = R.id.nick_name_clean_img, click = "onClick")
	private ImageView nick_name_clean_img;
	@ViewInject(id = R.id.age_layout)
	private RelativeLayout age_layout;
	@ViewInject(id = R.id.age_edit)
	private EditText age_edit;
	@ViewInject(id = R.id.age_clean_img, click = "onClick")
	private ImageView age_clean_img;
	@ViewInject(id = R.id.email_layout)
	private RelativeLayout email_layout;
	@ViewInject(id = R.id.email_edit)
	private EditText email_edit;
	@ViewInject(id = R.id.email_clean_img, click = "onClick")
	private ImageView email_clean_img;
	@ViewInject(id = R.id.phone_layout)
	private RelativeLayout phone_layout;
	@ViewInject(id = R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(id = R.id.phone_clean_img, click = "onClick")
	private ImageView phone_clean_img;
	@ViewInject(id = R.id.auth_code_layout)
	private RelativeLayout auth_code_layout;
	@ViewInject(id = R.id.auth_code_edit)
	private EditText auth_code_edit;
	@ViewInject(id = R.id.auth_code_img, click = "onClick")
	private ImageView auth_code_img;
	@ViewInject(id = R.id.auth_code_button, click = "onClick")
	private Button auth_code_button;
	@ViewInject(id = R.id.confirm_button, click = "onClick")
	private Button confirm_button;

	@ViewInject(id = R.id.nick_name_text)
	private TextView nick_name_text;
	@ViewInject(id = R.id.age_text)
	private TextView age_text;
	@ViewInject(id = R.id.email_text)
	private TextView email_text;
	@ViewInject(id = R.id.phone_text)
	private TextView phone_text;

	/**
	 * Set in init from the login state; it is the key that getPassword looks up.
	 */
	private String userName = "";
	/**
	 * Filled by getPassword and sent with every modiUserInfo call; it is "" when no stored entry
	 * exists for userName.
	 */
	private String password = "";
	/**
	 * Map loaded from the USER_INFO table, keyed by user name; getPassword returns the value
	 * stored for the current user.
	 */
	private HashMap<String, String> userMapList;
	// 传进来判断跳转到哪个界面的
	private String type = "";

	@Override
	public int getContentViewId() {
		return R.layout.activity_perfect_info;
	}

	@Override
	protected void initView() {
		init();
		setView();
	}

	private void init() {

		// A navigation bar value ending in "png" is handed to SkinUtil as an image together with
		// default_logo; any other value is converted to a color by StringUtils.transfer and set as
		// the background.
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(PerfectInfoActivity.this, title_layout, 1,
					R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout
					.setBackgroundColor(StringUtils.transfer(theme
							.getNavigationbar()));
		}
		// The left slot is hidden, so this screen is left only through the right "skip" text, the
		// back key or a successful submit.
		left_text.setVisibility(View.GONE);
		title_text.setText(R.string.perfectl);
		right_text.setText(R.string.perfectl_pass);

		auth_code_button.setTextColor(StringUtils.transfer(theme.getCommon()
				.getCommonbuttoncolor()));
		confirm_button.setTextColor(StringUtils.transfer(theme.getCommon()
				.getCommonbuttoncolor()));
		SkinUtil.changeSkin(this, auth_code_button, 1,
				R.drawable.default_login_button_bg, theme.getCommon()
						.getCommonauthcodebutton());
		SkinUtil.changeSkin(this, confirm_button, 1,
				R.drawable.default_login_button_bg, theme.getCommon()
						.getCommonbutton());
		SkinUtil.changeSkin(this, nick_name_layout, 1,
				R.drawable.default_login_input_background, theme.getCommon()
						.getCommoninputframebg());
		SkinUtil.changeSkin(this, age_layout, 1,
				R.drawable.default_login_input_background, theme.getCommon()
						.getCommoninputframebg());
		SkinUtil.changeSkin(this, email_layout, 1,
				R.drawable.default_login_input_background, theme.getCommon()
						.getCommoninputframebg());
		SkinUtil.changeSkin(this, phone_layout, 1,
				R.drawable.default_login_input_background, theme.getCommon()
						.getCommoninputframebg());
		SkinUtil.changeSkin(this, auth_code_layout, 1,
				R.drawable.default_login_input_background, theme.getCommon()
						.getCommoninputframebg());

		// userName must be read before getPassword runs, because the password lookup is keyed by
		// it.
		userName = GlobalStatic.getLoginUser(PerfectInfoActivity.this);
		password = getPassword(userName);
		type = getInActivityStrValue();
	}

	/**
	 * Creates USER_INFO when it is missing so that getUserMapItems always has a table to read. It
	 * returns the entry for userName, or "" when the map is null or has no such key. For example,
	 * a user with no stored row gives "", and modiUserInfo later receives "".
	 */
	private String getPassword(String userName) {
		boolean bo = new DatabaseHelper().tabIsExist(this, "USER_INFO");
		if (!bo) {
			DatabaseOperate.CreateUserInfo(PerfectInfoActivity.this);// 创建表
		}
		userMapList = DatabaseOperate
				.getUserMapItems(PerfectInfoActivity.this);
		return userMapList != null && userMapList.containsKey(userName) ? userMapList
				.get(userName) : "";
	}

	private void setView() {
		nick_name_edit.setSelection(nick_name_edit.getText().length()); // 光标移动到结尾
		age_edit.setSelection(age_edit.getText().length()); // 光标移动到结尾
		email_edit.setSelection(email_edit.getText().length()); // 光标移动到结尾
		phone_edit.setSelection(phone_edit.getText().length()); // 光标移动到结尾
		auth_code_edit.setSelection(auth_code_edit.getText().length()); // 光标移动到结尾
	}

	/**
	 * Each input is paired with its own clear icon twice: once for text changes and once for focus
	 * changes. A new field needs both listeners and an onClick case that empties it.
	 */
	@Override
	public void addEvent() {
		// 設置內容改變監聽
		nick_name_edit.addTextChangedListener(new EditChangedListener(
				nick_name_edit, nick_name_clean_img));
		age_edit.addTextChangedListener(new EditChangedListener(age_edit,
				age_clean_img));
		email_edit.addTextChangedListener(new EditChangedListener(email_edit,
				email_clean_img));
		phone_edit.addTextChangedListener(new EditChangedListener(phone_edit,
				phone_clean_img));
		auth_code_edit.addTextChangedListener(new EditChangedListener(
				auth_code_edit, auth_code_img));

		// 设置焦点监听
		nick_name_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				nick_name_edit, nick_name_clean_img));
		age_edit.setOnFocusChangeListener(new EditFocusChangeListener(age_edit,
				age_clean_img));
		email_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				email_edit, email_clean_img));
		phone_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				phone_edit, phone_clean_img));
		auth_code_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				auth_code_edit, auth_code_img));
	}

	/**
	 * Handles clicks from every view injected with click = "onClick". Each clear icon empties its
	 * field with setText(""), which also fires that field's EditChangedListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			// 完善资料
			perfectInfo();
			break;
		case R.id.right_text:
			// 跳过完善资料
			goMainActivity();
			break;
		case R.id.auth_code_button:
			// 获取验证码
			authCode();
			break;
		case R.id.auth_code_img:
			// 清除验证码
			auth_code_edit.setText("");
			break;
		case R.id.nick_name_clean_img:
			// 清除昵称
			nick_name_edit.setText("");
			break;
		case R.id.age_clean_img:
			// 清除年龄
			age_edit.setText("");
			break;
		case R.id.email_clean_img:
			// 清除邮箱
			email_edit.setText("");
			break;
		case R.id.phone_clean_img:
			// 清除电话
			phone_edit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the phone number before sending any request. An empty or malformed number shows a
	 * message and returns without a dialog or an SDK call. Both SDK outcomes go to sendMessage
	 * under ObtainSMSAuthCode, with null data on failure, so callback can tell them apart only by
	 * errCode.
	 */
	private void authCode() {
		String phone = phone_edit.getText().toString().trim();
		if ("".equals(phone)) {
			showMsg(getString(R.string.phone_cannot_be_empty));
			return;
		}
		if (!CheckTools.isMobileNO(phone)) {
			showMsg(getString(R.string.input_phone)); // 请输入正确的手机号码
			return;
		}
		showProgressDialog("正在获取短信验证码");
		sdk.obtainSMSAuthCode(4, phone, "", new ResponseMethod<Object>() {

			@Override
			public void success(int errCode, Object object) {
				PerfectInfoActivity.this.sendMessage(true, Common.ObtainSMSAuthCode, errCode, object);
			}

			@Override
			public void failure(int errCode) {
				PerfectInfoActivity.this.sendMessage(true, Common.ObtainSMSAuthCode, errCode, null);
			}
		});
	}

	/**
	 * The checks run in this order and stop at the first failure: empty phone, empty code, email
	 * format when an email is given, then phone format. An empty nickname, age or email is left
	 * out of the map rather than sent empty. Example: nickname "", age "25", email "", a valid
	 * phone and code "1234" give {age=25, mobile=phone, authCode=1234}.
	 */
	private void perfectInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String name = nick_name_edit.getText().toString().trim();
		String age = age_edit.getText().toString().trim();
		String email = email_edit.getText().toString().trim();
		String phone = phone_edit.getText().toString().trim();
		String auth_code = auth_code_edit.getText().toString().trim();
		if ("".equals(phone)) {
			showMsg(getString(R.string.phone_cannot_be_empty));
			return;
		}
		if ("".equals(auth_code)) {
			showMsg(getString(R.string.auth_code_cannot_be_empty));
			return;
		}
		if (!"".equals(name)) {
			// The nickname field is sent under the key realName.
			map.put("realName", name);
		}
		if (!"".equals(age)) {
			map.put("age", age);
		}
		if (!"".equals(email)) {
			if (CheckTools.isEmail(email)) {
				map.put("email", email);
			} else {
				showMsg(getString(R.string.input_email)); // 请输入正确的邮箱(可留空)
				return;
			}
		}
		if (CheckTools.isMobileNO(phone)) {
			map.put("mobile", phone);
		} else {
			showMsg(getString(R.string.input_phone)); // 请输入正确的手机号码
			return;
		}
		// authCode is added unconditionally; reaching this point means both the phone and the code
		// passed their checks.
		map.put("authCode", auth_code);
		showProgressDialog("正在完善信息");
		// password comes from getPassword; both outcomes are routed to callback under
		// ModifyUserInfo.
		sdk.modiUserInfo(password, map, new ResponseMethod<Object>() {
			@Override
			public void success(int errCode, Object object) {
				PerfectInfoActivity.this.sendMessage(true, Common.ModifyUserInfo, errCode, object);
			}

			@Override
			public void failure(int errCode) {
				PerfectInfoActivity.this.sendMessage(true, Common.ModifyUserInfo, errCode, null);
			}
		});

	}

	/**
	 * The exit depends on the caller tag. From "MainActivity" the screen simply closes. From
	 * "RegisterActivity" it first opens MainActivity and then closes. For any other value,
	 * including "", nothing happens and the screen stays open.
	 */
	private void goMainActivity() {
		// 跳过
		if ("MainActivity".equals(type)) {
			finish();
		}
		if ("RegisterActivity".equals(type)) {
			goActicity(MainActivity.class);
			finish();
		}

	}

	/**
	 * The back key's ACTION_DOWN is consumed and routed through goMainActivity instead of the
	 * default finish, so the caller tag decides the exit. All other keys and actions go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bo = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goMainActivity();
			bo = true;
		} else {
			bo = super.onKeyDown(keyCode, event);
		}
		return bo;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	/**
	 * cdt is created with the activity, so it exists even if no code was ever requested.
	 * Cancelling it before super stops further ticks from touching the button after destruction.
	 */
	@Override
	protected void onDestroy() {
		// 界面关闭时停止验证码倒计时
		cdt.cancel();
		super.onDestroy();
	}

	/**
	 * Acts only when errCode is 0: ObtainSMSAuthCode starts the countdown and ModifyUserInfo
	 * leaves through goMainActivity. Any non-zero code does nothing here, so the button stays
	 * clickable and the screen stays open.
	 */
	@Override
	public void callback(int funId, int errCode, Object object) {

		if (errCode == 0) {
			if (funId == Common.ObtainSMSAuthCode) {
				cdt.start();
			}
			if (funId == Common.ModifyUserInfo) {
				goMainActivity();
			}
		}
	}

	/**
	 * Runs for 60 seconds with one tick per second. Each tick disables the button and shows the
	 * whole seconds left by integer division; for example, 42700 ms shows "42". onFinish makes the
	 * button clickable again and restores its label.
	 */
	CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// 验证码按钮点击后变灰
			auth_code_button.setClickable(false);
			auth_code_button.setText("" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			//验证码按钮可再次点击
			auth_code_button.setClickable(true);
			auth_code_button.setText(R.string.perfectl_get_auth_code);

		}
	};
}
