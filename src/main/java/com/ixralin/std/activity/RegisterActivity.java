/*
 * Shows the sign-up form, styles it from the current theme, checks the entered account and, once
 * the server accepts it, logs the new user straight in. Each input field gets text and focus
 * listeners paired with its clear icon. The eye icons toggle password visibility, and the
 * agreement checkbox enables or dims the register button. register() sends the request and posts
 * its result through sendMessage to callback. On success callback calls login(), and it handles
 * the login result by saving the credentials, writing the local user record on a worker thread and
 * closing this screen.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class RegisterActivity extends LibNewActivity  implements CompoundButton.OnCheckedChangeListener{
	/**导航头部布局**/
	@ViewInject(id=R.id.head_layout)
	private RelativeLayout head_layout;
	/**导航头部**/
	@ViewInject(id=R.id.head_line)
	private View head_line; 
	/**
	 * Receives the theme's navigation bar image or color in init().
	 */
	@ViewInject(id=R.id.title_layout)
	private LinearLayout title_layout;
	/**左侧的导航按钮**/
	@ViewInject(id=R.id.left_text,click="onClick")
	private TextView left_text;
	/**右侧的导航按钮**/
	@ViewInject(id=R.id.right_text)
	private TextView right_text;
	/**标题**/
	@ViewInject(id=R.id.title_text)
	private TextView title_text;
	/**注册按钮**/
	@ViewInject(id=R.id.register_button,click="onClick")
	private Button register_button;
	
	/**手机号码输入框**/
	@ViewInject(id=R.id.input_phone_no_edit)
	private EditText input_phone_no_edit;
	/**显示输入密码的眼睛按钮**/
	@ViewInject(id=R.id.visible_input_password_img)
	private ImageView visible_input_password_img;
	/**显示输入密码的眼睛按钮布局**/
	@ViewInject(id=R.id.visible_input_password_layout,click="onClick")
	private RelativeLayout visible_input_password_layout;
	/**显示确认密码的眼睛按钮**/
	@ViewInject(id=R.id.visible_confirm_password_img)
	private ImageView visible_confirm_password_img;
	/**显示确认密码的眼睛按钮布局**/
	@ViewInject(id=R.id.visible_confirm_password_layout,click="onClick")
	private RelativeLayout visible_confirm_password_layout;
	/**输入密码框**/
	@ViewInject(id=R.id.input_password_edit)
	private EditText input_password_edit;
	/**确认密码框**/
	@ViewInject(id=R.id.confirm_password_edit)
	private EditText confirm_password_edit;
	/**重置输入密码的按钮**/
	@ViewInject(id=R.id.input_password_delete_img,click="onClick")
	private ImageView input_password_delete_img;
	/**输入用户名的布局**/
	@ViewInject(id=R.id.input_username_layout)
	private RelativeLayout input_username_layout;
	/**输入密码的布局**/
	@ViewInject(id=R.id.input_password_layout)
	private RelativeLayout input_password_layout;
	
	/**确认密码的布局**/
	@ViewInject(id=R.id.confirm_password_layout)
	private RelativeLayout confirm_password_layout;
	
	/**输入手机号码的布局**/
	@ViewInject(id=R.id.input_phone_no_layout)
	private RelativeLayout input_phone_no_layout;
	/**重置确认密码的按钮**/
	@ViewInject(id=R.id.confirm_password_delete_img,click="onClick")
	private ImageView confirm_password_delete_img;
	/**重置输入手机号码的按钮**/
	@ViewInject(id=R.id.input_phone_no_delete_img,click="onClick")
	private ImageView input_phone_no_delete_img;
	/**服务协议复选框**/
	@ViewInject(id=R.id.service_checked)
	private CheckBox service_checked;
	/**服务协议的文本布局**/
	@ViewInject(id=R.id.service_text,click="onClick")
	private TextView service_text;
	/**输入的用户名**/
	@ViewInject(id=R.id.input_username_edit)
	private EditText input_username_edit;
	/**输入的手机号码**/
	private String phone_no;
	/**输入的密码**/
	private String password;
	
	/**输入的用户名**/
	private String userName;
	
	/**确认的密码**/
	private String confirm_password;
	
	/**
	 * Clear icon for the user name field; tapping it makes onClick empty that field.
	 */
	@ViewInject(id=R.id.input_username_delete_img,click="onClick")
	private ImageView input_username_delete_img;

	/**页面布局**/
	@Override
	public int getContentViewId() {
		return R.layout.activity_register;
	}
	
	@Override
	protected void initView() {
		init();
		setView();
	}
	/**初始化控件**/
	private void init(){
		/**登录header**/
		if(theme.getNavigationbar().endsWith("png")){
			// A navigation bar value ending in "png" is treated as an image name for SkinUtil; any
			// other value is parsed as a color by StringUtils.transfer.
			SkinUtil.changeSkin(this, title_layout, 1, R.drawable.default_logo, theme.getNavigationbar());
		}else{
			title_layout.setBackgroundColor(StringUtils.transfer(theme.getNavigationbar()));
		}
		/** 标题字体 **/
		title_text.setText(R.string.register);
		
		// The button text color comes from the theme's common settings, separately from the
		// background skin applied next.
		register_button.setTextColor(StringUtils.transfer(theme.getCommon().getCommonbuttoncolor()));
		/**click按钮**/
		SkinUtil.changeSkin(this, register_button, 1, R.drawable.default_login_button_bg, theme.getCommon().getCommonbutton());
		/**输入密码的眼睛按钮**/
		SkinUtil.changeSkin(this, visible_input_password_img, 1, R.drawable.register_password_eyes_normal, theme.getCommon().getCommonpasswordeyesnormal());
		/**确认密码的眼睛按钮**/
		SkinUtil.changeSkin(this, visible_confirm_password_img, 1, R.drawable.register_password_eyes_normal, theme.getCommon().getCommonpasswordeyesnormal());
		/** 输入用户名栏框  **/
		SkinUtil.changeSkin(this, input_username_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
		/** 输入密码栏框 **/
		SkinUtil.changeSkin(this, input_password_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
		/** 确认密码的栏框**/
		SkinUtil.changeSkin(this, confirm_password_layout, 1, R.drawable.default_login_input_background, theme.getCommon().getCommoninputframebg());
		/** 同意服务协议许可的复选框**/
		SkinUtil.changeSkin(this, service_checked, 1, R.drawable.default_login_checkbox, theme.getCommon().getCommonchecked(),theme.getCommon().getCommonnormal());
	}
	
	/**
	 * The agreement checkbox is ticked before its listener is registered, so that first change
	 * never reaches onCheckedChanged and the register button keeps its default enabled look.
	 */
	private void setView(){
		/** 服务协议文本加下划线 */
		service_text.setText(Html.fromHtml("<u>"+getString(R.string.register_service)+"</u>" ));
		
		// Places each cursor after any text the field already holds; for an empty field the
		// position is 0.
		input_phone_no_edit.setSelection(input_phone_no_edit.getText().length());
		input_username_edit.setSelection(input_username_edit.getText().length());
		input_password_edit.setSelection(input_password_edit.getText().length());
		confirm_password_edit.setSelection(confirm_password_edit.getText().length());
		/** 默认勾选服务协议 */
		service_checked.setChecked(true);
		/** 设置监听器 */
		service_checked.setOnCheckedChangeListener(this);
	}
	/**添加按钮事件监听**/
	@Override
	public void addEvent() {
		/** 有输入或获取焦点时显示删除按钮 */
		input_phone_no_edit.addTextChangedListener(new EditChangedListener(
				input_phone_no_edit, input_phone_no_delete_img));
		input_username_edit.addTextChangedListener(new EditChangedListener(
				input_username_edit, input_username_delete_img));
		
		input_password_edit.addTextChangedListener(new EditChangedListener(
				input_password_edit, input_password_delete_img));
		
		confirm_password_edit.addTextChangedListener(new EditChangedListener(
				confirm_password_edit, confirm_password_delete_img));
		
		// Each focus listener gets the same clear icon as the text listener of that field.
		input_phone_no_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				input_phone_no_edit, input_phone_no_delete_img));
		input_username_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				input_username_edit, input_username_delete_img));
		
		input_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				input_password_edit, input_password_delete_img));
		
		confirm_password_edit.setOnFocusChangeListener(new EditFocusChangeListener(
				confirm_password_edit, confirm_password_delete_img));
	}
	
	/** 重写注册的复选框的监听方法**/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unticking the agreement disables the register button and drops its background alpha to
		// 128 of 255; ticking it again restores full opacity and clicks.
		if (isChecked) {
			register_button.setEnabled(true);
			register_button.getBackground().setAlpha(255);
		}else{
			register_button.setEnabled(false);
			register_button.getBackground().setAlpha(128);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 密码编辑框清空按钮的监听**/
		case R.id.input_password_delete_img:
			input_password_edit.setText("");
			break;
			/** 用户名编辑框清空按钮的监听**/
		case R.id.input_username_delete_img:
			input_username_edit.setText("");
			break;
			/** 输入密码眼睛按钮的监听**/
		case R.id.visible_input_password_layout:
			// Both eye layouts share setEditInputType, each passing its own field and icon.
			setEditInputType(input_password_edit, visible_input_password_img);
			break;
		case R.id.visible_confirm_password_layout:
			setEditInputType(confirm_password_edit, visible_confirm_password_img);
			break;
			/** 确认密码编辑框清空按钮的监听**/
		case R.id.confirm_password_delete_img:
			confirm_password_edit.setText("");
			break;
			/** 输进手机号码编辑框清空按钮的监听**/
		case R.id.input_phone_no_delete_img:
			input_phone_no_edit.setText("");
			break;
			
			/** 左上角导航按钮的监听**/
		case R.id.left_text:
			// The left navigation text closes the form without registering.
			finish();
			break;
			
			/** Register服务协议文本的监听**/
		case R.id.service_text:
			/**当前Activity跳转**/
			goActicity(TermOfServiceActivity.class);
			break;
			/** 注册按钮的监听**/
		case R.id.register_button:
			register();
			break;

		default:
			break;
		}
		
	}
	
	/**注册方法**/
	private void register(){
		// Every value is trimmed, so a field holding only spaces counts as empty in the checks
		// below.
		phone_no = input_phone_no_edit.getText().toString().trim();
		userName = input_username_edit.getText().toString().trim();
		password= input_password_edit.getText().toString().trim();
		confirm_password = confirm_password_edit.getText().toString()
				.trim();
		// Checks run in a fixed order and stop at the first failure with a single message: empty
		// user name, empty password, empty confirmation, user name format, password format,
		// mismatch, then the agreement. For example, a filled name with both password fields empty
		// shows only the empty-password message.
		if("".equals(userName)){
			showMsg(getString(R.string.the_user_name_cannot_be_empty)) ;
			return;
		}else if("".equals(password)){
			showMsg(getString(R.string.password_can_not_be_empty));
			return;
		}else if("".equals(confirm_password)){
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
			return;
		}else if(!CheckTools.isUserName(userName)){
			showMsg(getString(R.string.validate_err_username));
			return;
		}else if(!CheckTools.isPassword(password)){
			showMsg(getString(R.string.validate_err_password));
			return;
		}else if(!password.equals(confirm_password)){
			showMsg(getString(R.string.validate_null_confirm_password));
			return;
		}else if(!service_checked.isChecked()){
			showMsg(getString(R.string.not_checked_service));
		}else{
			// Success and failure are both posted with the Common.Register id, which lets callback
			// tell them apart from the later login response.
			showProgressDialog(getString(R.string.on_registting));
			// Only the user name and password carry values; the four empty strings fill the
			// remaining parameters.
			sdk.registerUser(userName,password,"","","", "", new ResponseMethod<Object>() {
				@Override
				public void success(int errCode, Object o) {
					sendMessage(true, Common.Register, errCode, o);
				}
				@Override
				public void failure(int errCode) {
					sendMessage(true, Common.Register, errCode, null);
				}
			});
		}
	}
	
	/**切换输入密码的类型**/
	private void setEditInputType(EditText edit,ImageView iv){
		// Only the exact combination TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD counts as
		// hidden. Any other input type, including the visible-password one, is switched back to
		// hidden on this click.
		if (edit.getInputType() == (InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			/**明密码**/
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// The eye icon follows the state: it uses the checked art while the text is visible
			// and the normal art once the text is hidden again.
			SkinUtil.changeSkin(this, iv, 1, R.drawable.register_password_eyes_checked, theme.getCommon().getCommonpasswordeyeschecked()); 
		} else {
			/**暗密码**/

			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			SkinUtil.changeSkin(this, iv, 1, R.drawable.register_password_eyes_normal, theme.getCommon().getCommonpasswordeyesnormal()); 
		}
		// Changing the input type can move the cursor, so it is put back after the last character.
		edit.setSelection(edit.getText().length());
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {

		return true;
	}
	@Override
	public void callback(int funId, int errCode, Object object) {
		// A successful registration chains into login(), and a successful login ends the flow. A
		// failed registration reaches the else branch with Common.Register and changes nothing.
		if (errCode == 0) {
			if (funId == Common.Register) {
				// login() reuses the userName and password that register() captured, so those
				// fields must stay unchanged between the two requests.
				login();
			}
			if (funId == Common.Login) {
				// The string extra tells the profile screen that it was opened from this form.
				goActicity(PerfectInfoActivity.class,"RegisterActivity");
				GlobalStatic.savaLoginUserConfig(RegisterActivity.this,userName,password);
				// savaConfig works on the database, so it runs on its own thread while this
				// activity finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						savaConfig();
					}
				}).start();
				finish();
			}
		} else {
			// 登陆失败
			if(funId == Common.Login){
				// A failed login after a successful registration still stores the credentials and
				// the local user record and closes the form, but it does not open the profile
				// screen.
				GlobalStatic.savaLoginUserConfig(RegisterActivity.this,userName,password);
				new Thread(new Runnable() {
					@Override
					public void run() {
						savaConfig();
					}
				}).start();
				finish();
			}
		}
	}

	private void login() {
		// Passing null shows the progress dialog without a message.
		showProgressDialog(null);
		sdk.login(userName, password, "", new ResponseMethod<Object>() {
			@Override
			public void success(int errCode, Object o) {
				sendMessage(true, Common.Login, errCode, o);
			}
			@Override
			public void failure(int errCode) {
				sendMessage(true, Common.Login, errCode, null);
			}
		});
	}

	/**
	 * Creates the USER_INFO table on first use, then inserts a row for an unknown user name or
	 * updates the password of an existing one; isHostDevs is always 1 here. Any exception is
	 * logged and swallowed on the worker thread, so a database failure does not stop the activity
	 * from closing.
	 */
	void savaConfig(){
		try {
			int isHostDevs = 1;

			if(!new DatabaseHelper().tabIsExist(this,"USER_INFO")){
				DatabaseOperate.CreateUserInfo(this);
			}
			if(!DatabaseOperate.hasUser(this,userName)){
				DatabaseOperate.insertUserInfo(this, "", userName, password, "123456", isHostDevs, "true","123456",1);
			}else{
				DatabaseOperate.updateUserInfo(this, userName, password,isHostDevs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("RegisterActivity","savaConfig is exception :" + ex.getMessage());
		}
	}
}
