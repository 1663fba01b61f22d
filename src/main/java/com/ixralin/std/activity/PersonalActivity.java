/*
 * Shows the signed-in user's profile and opens editors for single fields. initView applies the
 * theme to the title and asks the SDK for the user info. On success the returned map is wrapped in
 * a one-element list and passed to sendMessage; callback casts it back and hands it to setView,
 * which fills the rows. The real-name, mobile and email rows start ModifyInfoActivity for a
 * result, and onActivityResult matches the returned title to update one row. The password row
 * opens ModifyPasswordActivity without waiting for a result.
 */
package com.ixralin.std.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.std.base.LibNewActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.StringUtils;
import com.ixralin.std.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人信息界面
 */
public class PersonalActivity extends LibNewActivity {
	@ViewInject(id = R.id.title_layout)
	private LinearLayout title_layout;
	@ViewInject(id = R.id.head_layout)
	private RelativeLayout head_layout;
	@ViewInject(id = R.id.head_line)
	private View head_line;
	@ViewInject(id = R.id.left_text, click = "onClick")
	private TextView left_text;
	@ViewInject(id = R.id.title_text)
	private TextView title_text;
	@ViewInject(id = R.id.right_text)
	private TextView right_text;

	@ViewInject(id = R.id.per_head_layout, click = "onClick")
	private RelativeLayout per_head_layout;
	@ViewInject(id = R.id.per_head_img)
	private CircleImageView per_head_img;
	@ViewInject(id = R.id.per_head_text)
	private TextView per_head_text;
	@ViewInject(id = R.id.per_arrow)
	private ImageView per_arrow;

	@ViewInject(id = R.id.per_real_name_layout, click = "onClick")
	private RelativeLayout per_real_name_layout;
	@ViewInject(id = R.id.per_real_name_text)
	private TextView per_real_name_text;
	@ViewInject(id = R.id.per_real_name_edit)
	private TextView per_real_name_edit;
	@ViewInject(id = R.id.per_arrow2)
	private ImageView per_arrow2;
	@ViewInject(id = R.id.per_line)
	private View per_line;
	@ViewInject(id = R.id.per_line2)
	private View per_line2;

	@ViewInject(id = R.id.per_mobile_no_layout, click = "onClick")
	private RelativeLayout per_mobile_no_layout;
	@ViewInject(id = R.id.per_mobile_no_text)
	private TextView per_mobile_no_text;
	@ViewInject(id = R.id.per_mobile_no_edit)
	private TextView per_mobile_no_edit;
	@ViewInject(id = R.id.per_arrow3)
	private ImageView per_arrow3;
	@ViewInject(id = R.id.per_line3)
	private View per_line3;
	@ViewInject(id = R.id.per_line4)
	private View per_line4;

	@ViewInject(id = R.id.per_email_layout, click = "onClick")
	private RelativeLayout per_email_layout;
	@ViewInject(id = R.id.per_email_text)
	private TextView per_email_text;
	@ViewInject(id = R.id.per_email_edit)
	private TextView per_email_edit;
	@ViewInject(id = R.id.per_arrow4)
	private ImageView per_arrow4;
	@ViewInject(id = R.id.per_line5)
	private View per_line5;
	@ViewInject(id = R.id.per_line6)
	private View per_line6;

	@ViewInject(id = R.id.per_change_password_layout, click = "onClick")
	private RelativeLayout per_change_password_layout;
	@ViewInject(id = R.id.per_change_password_text)
	private TextView per_change_password_text;
	@ViewInject(id = R.id.per_arrow5)
	private ImageView per_arrow5;
	@ViewInject(id = R.id.per_line7)
	private View per_line7;
	@ViewInject(id = R.id.per_line8)
	private View per_line8;

	@ViewInject(id = R.id.per_nick_name_layout)
	private RelativeLayout per_nick_name_layout;
	@ViewInject(id = R.id.per_nick_name_text)
	private TextView per_nick_name_text;
	@ViewInject(id = R.id.per_nick_name_edit)
	private TextView per_nick_name_edit;

	/**
	 * Tags every editor launch so that onActivityResult can ignore results from other requests.
	 */
	private final int requestCode = 0x42;

	@Override
	public int getContentViewId() {
		return R.layout.activity_personal;
	}

	@Override
	protected void initView() {
		initHead();
		queryInfo();
	}

	private void initHead() {
		// Follows the same rule as PerfectInfoActivity: a value ending in "png" is applied as an
		// image skin, and anything else is treated as a color.
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(PersonalActivity.this, title_layout, 1,
					R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout
					.setBackgroundColor(StringUtils.transfer(theme
							.getNavigationbar()));
		}
		title_text.setText(R.string.personal);
	}

	private void queryInfo() {
		showProgressDialog(R.string.control_prompt_getting_personal_info);
		sdk.obtainUserInfo(new ResponseMethod<HashMap<String, Object>>() {

			@Override
			public void success(int errCode,
					HashMap<String, Object> object) {
				// The map is wrapped in a list because setView reads list.get(0); the failure path
				// sends null, which callback skips because errCode is non-zero.
				ArrayList<HashMap<String,Object>> list =  new ArrayList<HashMap<String,Object>>();
				list.add(object);
				PersonalActivity.this.sendMessage(true, Common.ObtainUserInfo, errCode, list);
			}

			@Override
			public void failure(int errCode) {
				PersonalActivity.this.sendMessage(true, Common.ObtainUserInfo, errCode, null);
			}
		});
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void onClick(View v) {
		// A single Intent is built per click; only the editor and password cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.per_real_name_layout:
			intent.setClass(PersonalActivity.this, ModifyInfoActivity.class);
			// The row label is sent as the title, and onActivityResult later compares that title
			// with resource strings to pick the row. The content may be the personal_hint text
			// when the value was empty.
			intent.putExtra("title", per_real_name_text.getText()); // 标题
			intent.putExtra("content", per_real_name_edit.getText()); // 内容
			startActivityForResult(intent, requestCode);
			break;
		case R.id.per_mobile_no_layout:
			intent.setClass(PersonalActivity.this, ModifyInfoActivity.class);
			intent.putExtra("title", per_mobile_no_text.getText()); // 标题
			intent.putExtra("content", per_mobile_no_edit.getText()); // 内容
			startActivityForResult(intent, requestCode);
			break;
		case R.id.per_email_layout:
			intent.setClass(PersonalActivity.this, ModifyInfoActivity.class);
			intent.putExtra("title", per_email_text.getText()); // 标题
			intent.putExtra("content", per_email_edit.getText()); // 内容
			startActivityForResult(intent, requestCode);
			break;
		case R.id.per_change_password_layout:
			intent.setClass(PersonalActivity.this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	/**
	 * A null value for any key becomes "", and every empty value displays personal_hint instead.
	 * For example, a map with no "email" key shows the hint in the email row. The nickname row has
	 * no click handler, so it is display only.
	 */
	private void setView(ArrayList<HashMap<String, Object>> list) {
		HashMap<String, Object> map = list.get(0);
		String name = map.get("name") == null ? "" : map.get("name").toString();
		String real_name = map.get("real_name") == null ? "" : map
				.get("real_name").toString();
		String mobile = map.get("mobile") == null ? "" : map.get("mobile").toString();
		String email = map.get("email") == null ? "" : map.get("email").toString();
		per_nick_name_edit.setText("".equals(name) ? getString(R.string.personal_hint) : name);
		per_real_name_edit.setText("".equals(real_name) ? getString(R.string.personal_hint) : real_name);
		per_mobile_no_edit.setText("".equals(mobile) ? getString(R.string.personal_hint) : mobile);
		per_email_edit.setText("".equals(email) ? getString(R.string.personal_hint) : email);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass: the request code must be 0x42 and the result code 0x45. Any other
		// result is ignored before data is read.
		if (PersonalActivity.this.requestCode == requestCode && resultCode == 0x45) {
			String title = data.getStringExtra("title");
			String result = data.getStringExtra("result");
			// 电子邮箱 、手机号、真实姓名
			if (getString(R.string.personal_real_name).equals(title)) {
				per_real_name_edit.setText(result);
			} else if (getString(R.string.personal_mobile_no).equals(title)) {
				per_mobile_no_edit.setText(result);
			} else if (getString(R.string.personal_email).equals(title)) {
				per_email_edit.setText(result);
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void callback(int funId, int errCode, Object object) {
		if (errCode == 0) {
			if (funId == Common.ObtainUserInfo) {
				setView((ArrayList<HashMap<String, Object>>) object);
			}
		}
	}
}
