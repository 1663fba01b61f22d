/*
 * Edits one personal field, chosen by the title extra, and saves it through the SDK. initView
 * fills in the title and any prefilled content. modifyInfo validates the text and sends a
 * single-key map, and the SDK reply goes through sendMessage to callback on the main thread. On
 * success the title and the new value are handed back to the launching activity as its result.
 */
package com.ixralin.std.activity;

import android.content.Intent;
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
import com.ixralin.std.util.StringUtils;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 修改个人信息（真实姓名、手机号、电子邮箱中的一项）
 */
public class ModifyInfoActivity extends LibNewActivity {
	@ViewInject(id = R.id.title_layout)
	private LinearLayout title_layout;
	@ViewInject(id = R.id.left_text, click = "onClick")
	private TextView left_text;
	@ViewInject(id = R.id.title_text)
	private TextView title_text;

	@ViewInject(id = R.id.modify_info_layout)
	private RelativeLayout modify_info_layout;
	@ViewInject(id = R.id.modify_info_edit)
	private EditText modify_info_edit;
	@ViewInject(id = R.id.modify_info_clean_img, click = "onClick")
	private ImageView modify_info_clean_img;
	@ViewInject(id = R.id.confirm_button, click = "onClick")
	private Button confirm_button;

	/** 修改项的标题 **/
	private String title = "";
	/** 修改后的内容 **/
	private String result = "";

	@Override
	public int getContentViewId() {
		return R.layout.activity_modify_info;
	}

	@Override
	protected void initView() {
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(this, title_layout, 1, R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout.setBackgroundColor(StringUtils.transfer(theme.getNavigationbar()));
		}
		confirm_button.setTextColor(StringUtils.transfer(theme.getCommon().getCommonbuttoncolor()));
		SkinUtil.changeSkin(this, confirm_button, 1, R.drawable.default_login_button_bg, theme.getCommon().getCommonbutton());
		SkinUtil.changeSkin(this, modify_info_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());

		CharSequence t = getIntent().getCharSequenceExtra("title");
		CharSequence content = getIntent().getCharSequenceExtra("content");
		// A missing title extra becomes an empty string, so title is never null when it is
		// compared in modifyInfo or returned in callback.
		title = t == null ? "" : t.toString();
		title_text.setText(title);
		// “未填写”不作为内容
		if (content != null && !getString(R.string.personal_hint).equals(content.toString())) {
			modify_info_edit.setText(content);
			modify_info_edit.setSelection(modify_info_edit.getText().length());
		}
	}

	@Override
	public void addEvent() {
		// Together the two listeners show the clear icon only while the field has text and focus.
		modify_info_edit.addTextChangedListener(new EditChangedListener(modify_info_edit, modify_info_clean_img));
		modify_info_edit.setOnFocusChangeListener(new EditFocusChangeListener(modify_info_edit, modify_info_clean_img));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.modify_info_clean_img:
			modify_info_edit.setText("");
			break;
		case R.id.confirm_button:
			modifyInfo();
			break;
		default:
			break;
		}
	}

	/** 保存修改 **/
	private void modifyInfo() {
		// result is kept in a field because callback returns it after the save has finished
		// asynchronously.
		result = modify_info_edit.getText().toString().trim();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The field is chosen by comparing the title with the localized labels, and that choice
		// sets the map key. For example, the mobile label yields a map of mobile to the trimmed
		// text.
		if (getString(R.string.personal_real_name).equals(title)) {
			// Real name has no format check, so an empty trimmed string is sent as it is.
			map.put("realName", result);
		} else if (getString(R.string.personal_mobile_no).equals(title)) {
			if (!CheckTools.isMobileNO(result)) {
				showMsg(getString(R.string.input_phone)); // 请输入正确的手机号码
				return;
			}
			map.put("mobile", result);
		} else if (getString(R.string.personal_email).equals(title)) {
			if (!CheckTools.isEmail(result)) {
				showMsg(getString(R.string.input_email)); // 请输入正确的邮箱
				return;
			}
			map.put("email", result);
		} else {
			// A title that matches no label stops here, before any dialog is shown or request is
			// made.
			return;
		}
		showProgressDialog(R.string.account_saving);
		// The stored password of the logged-in user is sent without asking for it. Both outcomes
		// go through sendMessage with error alerts on, and a failure passes null.
		sdk.modiUserInfo(getPassword(getUserName()), map, new ResponseMethod<Object>() {
			@Override
			public void success(int errCode, Object object) {
				ModifyInfoActivity.this.sendMessage(true, Common.ModifyUserInfo, errCode, object);
			}

			@Override
			public void failure(int errCode) {
				ModifyInfoActivity.this.sendMessage(true, Common.ModifyUserInfo, errCode, null);
			}
		});
	}

	/** 保存的登录密码 **/
	private String getPassword(String userName) {
		// The USER_INFO table is created first if it is absent, so the lookup has a table to read.
		if (!new DatabaseHelper().tabIsExist(this, "USER_INFO")) {
			DatabaseOperate.CreateUserInfo(this);
		}
		HashMap<String, String> userMap = DatabaseOperate.getUserMapItems(this);
		// An unknown user gives an empty password instead of null.
		return userMap.containsKey(userName) ? userMap.get(userName) : "";
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		// Only a successful ModifyUserInfo reply closes the screen. On a failure the screen stays
		// open and the base class shows the error.
		if (errCode == 0 && funId == Common.ModifyUserInfo) {
			Intent data = new Intent();
			data.putExtra("title", title);
			data.putExtra("result", result);
			// The label and the trimmed value are delivered with result code 0x45.
			setResult(0x45, data);
			finish();
		}
	}
}
