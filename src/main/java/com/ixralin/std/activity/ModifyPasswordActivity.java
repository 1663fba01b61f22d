/*
 * Changes the logged-in user's password. Three input fields are skinned from the theme and each
 * gets a clear icon. The entries are validated before the SDK is called. The SDK reply is posted
 * through sendMessage to callback on the main thread. On success callback updates the saved login
 * config, and the USER_INFO row when one exists, then closes the screen. newPassword is a field
 * because callback needs it after the asynchronous call.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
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

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends LibNewActivity {
	@ViewInject(id = R.id.title_layout)
	private LinearLayout title_layout;
	@ViewInject(id = R.id.left_text, click = "onClick")
	private TextView left_text;
	@ViewInject(id = R.id.title_text)
	private TextView title_text;

	@ViewInject(id = R.id.old_password_layout)
	private RelativeLayout old_password_layout;
	@ViewInject(id = R.id.old_password_edit)
	private EditText old_password_edit;
	@ViewInject(id = R.id.old_password_clean_img, click = "onClick")
	private ImageView old_password_clean_img;
	@ViewInject(id = R.id.new_password_layout)
	private RelativeLayout new_password_layout;
	@ViewInject(id = R.id.new_password_edit)
	private EditText new_password_edit;
	@ViewInject(id = R.id.new_password_clean_img, click = "onClick")
	private ImageView new_password_clean_img;
	@ViewInject(id = R.id.confirm_new_password_layout)
	private RelativeLayout confirm_new_password_layout;
	@ViewInject(id = R.id.confirm_new_password_edit)
	private EditText confirm_new_password_edit;
	@ViewInject(id = R.id.confirm_new_password_clean_img, click = "onClick")
	private ImageView confirm_new_password_clean_img;
	@ViewInject(id = R.id.confirm_button, click = "onClick")
	private Button confirm_button;

	/** 新密码 **/
	private String newPassword = "";

	@Override
	public int getContentViewId() {
		return R.layout.activity_modify_password;
	}

	@Override
	protected void initView() {
		// As on the other screens, a png value is an image and anything else is a colour string.
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(this, title_layout, 1, R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout.setBackgroundColor(StringUtils.transfer(theme.getNavigationbar()));
		}
		title_text.setText(R.string.account_change_password);
		confirm_button.setTextColor(StringUtils.transfer(theme.getCommon().getCommonbuttoncolor()));
		SkinUtil.changeSkin(this, confirm_button, 1, R.drawable.default_login_button_bg, theme.getCommon().getCommonbutton());
		SkinUtil.changeSkin(this, old_password_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
		SkinUtil.changeSkin(this, new_password_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
		SkinUtil.changeSkin(this, confirm_new_password_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
	}

	@Override
	public void addEvent() {
		// Each field is paired with its own clear icon. Its text watcher and focus listener
		// together keep that icon visible only while the field has text and focus.
		old_password_edit.addTextChangedListener(new EditChangedListener(old_password_edit, old_password_clean_img));
		new_password_edit.addTextChangedListener(new EditChangedListener(new_password_edit, new_password_clean_img));
		confirm_new_password_edit.addTextChangedListener(new EditChangedListener(confirm_new_password_edit, confirm_new_password_clean_img));
		old_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(old_password_edit, old_password_clean_img));
		new_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(new_password_edit, new_password_clean_img));
		confirm_new_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(confirm_new_password_edit, confirm_new_password_clean_img));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		// Each clear icon empties only its own field.
		case R.id.old_password_clean_img:
			old_password_edit.setText("");
			break;
		case R.id.new_password_clean_img:
			new_password_edit.setText("");
			break;
		case R.id.confirm_new_password_clean_img:
			confirm_new_password_edit.setText("");
			break;
		case R.id.confirm_button:
			modifyPassword();
			break;
		default:
			break;
		}
	}

	/** 修改密码 **/
	private void modifyPassword() {
		// Inputs are trimmed, so a field holding only spaces counts as empty.
		String oldPassword = old_password_edit.getText().toString().trim();
		newPassword = new_password_edit.getText().toString().trim();
		String confirmPassword = confirm_new_password_edit.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure, which shows one message:
		// empty old, empty new, empty confirmation, new password format, then match. For example,
		// old "x", new " ", confirm "y" stops at the second check because " " trims to empty.
		if ("".equals(oldPassword)) {
			showMsg(getString(R.string.account_old_password_empty));
			return;
		} else if ("".equals(newPassword)) {
			showMsg(getString(R.string.password_can_not_be_empty));
			return;
		} else if ("".equals(confirmPassword)) {
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
			return;
		} else if (!CheckTools.isPassword(newPassword)) {
			showMsg(getString(R.string.validate_err_password));
			return;
		} else if (!newPassword.equals(confirmPassword)) {
			showMsg(getString(R.string.validate_null_confirm_password));
			return;
		}
		showProgressDialog(R.string.account_saving);
		// The user name, old password and new password go to the SDK. Both outcomes pass through
		// sendMessage with alerts on, and a failure passes null.
		sdk.modifyUserPwd(getUserName(), oldPassword, newPassword, new ResponseMethod<Object>() {
			@Override
			public void success(int errCode, Object object) {
				ModifyPasswordActivity.this.sendMessage(true, Common.ModifyUserPwd, errCode, object);
			}

			@Override
			public void failure(int errCode) {
				ModifyPasswordActivity.this.sendMessage(true, Common.ModifyUserPwd, errCode, null);
			}
		});
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		// Only a successful ModifyUserPwd reply is handled here. Errors are shown by the base
		// class and the screen stays open.
		if (errCode == 0 && funId == Common.ModifyUserPwd) {
			// 保存的登录信息同步为新密码
			String userName = getUserName();
			// The saved login config gets the new password, so the stored credentials match the
			// change.
			GlobalStatic.savaLoginUserConfig(this, userName, newPassword);
			// The table is created if it is absent. A row is updated only when the user already
			// has one, so no record is added here.
			if (!new DatabaseHelper().tabIsExist(this, "USER_INFO")) {
				DatabaseOperate.CreateUserInfo(this);
			}
			if (DatabaseOperate.hasUser(this, userName)) {
				DatabaseOperate.updateUserInfo(this, userName, newPassword, 1);
			}
			showMsg(getString(R.string.account_modify_password_success));
			finish();
		}
	}
}
