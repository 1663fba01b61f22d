/*
 * Lists the users a device has been shared with, adds a share by user name and removes a share
 * after confirmation. The device is read through getInActivitySerValue in initView. onResume and
 * each successful add or delete call obtainMineShare, which converts the response into UserShare
 * objects and posts them as Common.ObtainMineShare. callbackHandler closes the dialog and runs
 * callback, which rebuilds the list or reloads it after a change. It then maps error codes to
 * messages or to the login screen.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.DeLanSDK.ResponseMethod;
import com.ixralin.Device.SmartAppliance;
import com.ixralin.std.adapter.ShareDeviceAdapter;
import com.ixralin.std.base.LibNewActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.config.Common;
import com.ixralin.std.entity.UserShare;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.DialogUtils;
import com.ixralin.std.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShareDeviceActivity extends LibNewActivity {
	
	@ViewInject(id=R.id.head_layout)
	private RelativeLayout head_layout;
	
	@ViewInject(id=R.id.title_layout)
	private LinearLayout title_layout;
	/**标题**/
	@ViewInject(id=R.id.title_text)
	private TextView title_text;
	@ViewInject(id=R.id.left_text,click="onClick")
	private  TextView left_text;
	/** 头部line **/
	@ViewInject(id = R.id.head_line)
	private View head_line;
	@ViewInject(id = R.id.line1)
	private View line1;
	@ViewInject(id = R.id.line2)
	private View line2;
	@ViewInject(id = R.id.line3)
	private View line3;
	@ViewInject(id = R.id.line4)
	private View line4;
	@ViewInject(id = R.id.line5)
	private View line5;
	/**右侧的导航按钮**/
	@ViewInject(id=R.id.right_text)
	private TextView right_text;	
	
	@ViewInject(id=R.id.listview)
	private ListView listview;

	@ViewInject(id=R.id.username_edit)
	private EditText username_edit;
	
	@ViewInject(id=R.id.hint_text)
	private TextView hint_text;

	@ViewInject(id=R.id.hint_text2)
	private TextView hint_text2;
	
	@ViewInject(id=R.id.confirm_button,click="onClick")
	private Button confirm_button;
	
	/**
	 * Created on the first successful load and reused afterwards; it is null until then, which
	 * addShare relies on.
	 */
	private ShareDeviceAdapter adapter;
	
	private SmartAppliance appliance;
	
	/**
	 * The last loaded share list, replaced on each load.
	 */
	private ArrayList<UserShare> list;
	
	/**
	 * The name from the last add request, kept so callbackHandler can compare it with the
	 * logged-in user on error 3005.
	 */
	private String curUserName;
	@Override
	public int getContentViewId() {
		return R.layout.activity_share_device;
	}
	@Override
	protected void initView() {
		// obtainMineShare reads devParent and devSerial from this object, so it must be set before
		// the first load.
		appliance = (SmartAppliance)getInActivitySerValue();
		init();				
	}
	private void init(){
		if(theme.getNavigationbar().endsWith("png")){
			SkinUtil.changeSkin(this, title_layout, 1, R.drawable.default_logo, theme.getNavigationbar());
		}else{
			title_layout.setBackgroundColor(StringUtils.transfer(theme.getNavigationbar()));
		}
		/** 标题字体 **/
		title_text.setText(R.string.share_device);
		confirm_button.setTextColor(StringUtils.transfer(theme.getCommon().getCommonbuttoncolor()));
		SkinUtil.changeSkin(this, confirm_button, 1, R.drawable.default_login_button_bg, theme.getCommon().getCommonbutton());
		
	}
	@Override
	public void addEvent() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after the user returns from other
		// screens.
		obtainMineShare();
	}
	
	private void obtainMineShare(){
		showProgressDialog(R.string.control_prompt_getting_my_share_list);
		sdk.obtainMineShare(appliance.devParent, appliance.devSerial, new ResponseMethod<List<HashMap<String, Object>>>() {
			@Override
			public void success(int errCode, List<HashMap<String, Object>> o) {
				list = new ArrayList<UserShare>();
				// Each map becomes a UserShare built from its destUser, shareType and sid values;
				// sid is what delShare later sends.
				for (HashMap<String, Object> hashMap : o) {
					UserShare user = new UserShare();
					user.setDestUser(hashMap.get("destUser").toString());
					user.setShareType(hashMap.get("shareType").toString());
					user.setSid(hashMap.get("sid").toString());
					list.add(user);
				}
				sendMessage(true, Common.ObtainMineShare, errCode, list);
			}
			@Override
			public void failure(int errCode) {
				sendMessage(true, Common.ObtainMineShare, errCode, null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 添加共享用户  **/
		case R.id.confirm_button:		
			addShare();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
	// 添加共享
	private void addShare() {
		curUserName = username_edit.getText().toString().trim();
		if (curUserName == null || "".equals(curUserName)) {
			showMsg(getString(R.string.the_user_name_cannot_be_empty));
		}else{
			// 共享列表尚未加载时无需查重
			if (adapter != null) {
				// A name already in the loaded list is rejected locally, with no request. The
				// comparison is exact and case-sensitive, so "Tom" passes when only "tom" is
				// listed.
				for (UserShare user : adapter.getData()) {
					if (curUserName.equals(user.getDestUser())) {
						showMsg(getString(R.string.share_to_user_repeat));
						return;
					}
				}
			}
			showProgressDialog(R.string.control_prompt_adding_share);
			
			sdk.addShare(curUserName,appliance.devParent, appliance.devSerial, 1,"",
				"", new ResponseMethod<Object>() {
					@Override
					public void success(int errCode, Object o) {
						sendMessage(true, Common.AddShare, errCode, o);
					}
					@Override
					public void failure(int errCode) {
						sendMessage(true, Common.AddShare, errCode, null);
					}
				});			
			
		}
	}
	
	private void setListView(){
		
		// The first load builds the adapter; later loads pass the new list to notify and set the
		// adapter on the list view again.
		if(adapter == null){
			adapter = new ShareDeviceAdapter(this, list);
		}else{
			adapter.notify(list);
		}
		listview.setAdapter(adapter);
		adapter.setOnDeviceClickListener(new ShareDeviceAdapter.OnDeviceClickListener() {
			@Override
			public void onDeleteClickListener(final int position) {
				// Deleting needs confirmation, and the share at the tapped position is looked up
				// only when the positive button is pressed.
				DialogUtils.confirmDialog(getString(R.string.control_prompt_remove_share), context, new DialogUtils.DialogCallBack() {
					@Override
					public void onPositiveButton(Object t) {
						delShare(adapter.getItem(position));
					}
				});
			}
		});
	}
	private void delShare(UserShare user){
		
		showProgressDialog(R.string.control_prompt_deleting_share);
		sdk.delShare(user.getSid(), new ResponseMethod<Object>() {
			@Override
			public void success(int errCode, Object o) {
				sendMessage(true, Common.DelShare, errCode, o);
			}
			@Override
			public void failure(int errCode) {
				sendMessage(true, Common.DelShare, errCode, null);
			}
		});
	}
	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		
		return true;
	}
	
	@Override
	protected void callbackHandler(Message msg) {
		// Runs under the isExecing lock so responses are handled one at a time. The dialog closes
		// before callback, so a reload started there can show its own dialog.
		synchronized (isExecing) {
			int funId = msg.what;
			int errCode = msg.arg1;
			Object object = msg.obj;
			// 关闭加载框
			cancelProgressDialog();
			callback(funId, errCode, object);
			if (isErrAlert && errCode != 0) {
				// These three codes open the login screen instead of showing a message.
				if (errCode == -100
						|| errCode == 3004
						 ||errCode == -15) {
					goLogin();
				} else if(errCode == 3005) {		
					// For 3005, a dedicated message appears when the name just entered equals the
					// logged-in user name; otherwise the generic text for that code is used.
					if (getUserName().equals(curUserName)) {
						showMsg(R.string.control_prompt_share_can_not_be_shared_to_cur_user);
					} else {
						showMsgByErrCode(errCode);
					}
				} else {
					showMsgByErrCode(errCode);
				}
			}
		}
	}
	@Override
	public void callback(int funId, int errCode, Object object) {
		if (errCode == 0) {
			if(funId==Common.ObtainMineShare){
				// Only a zero errCode reaches here, so the object is the list built in
				// obtainMineShare.
				list = (ArrayList<UserShare>)object;
				setListView();
				
			}
			if(funId==Common.DelShare){
				/**删除共享**/
				obtainMineShare();
			}
			if(funId==Common.AddShare){
				/**添加共享**/				
				username_edit.setText("");
				obtainMineShare();	
			}
		}
	}
}
