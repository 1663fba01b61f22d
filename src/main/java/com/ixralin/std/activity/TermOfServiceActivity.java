/*
 * Shows the service agreement text, read from an asset file chosen by the theme language, under a
 * themed navigation bar whose left button closes the screen.
 */
package com.ixralin.std.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.std.base.BaseActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.annotation.view.ViewInject;

public class TermOfServiceActivity extends BaseActivity {
	/**导航头部布局**/
	@ViewInject(id=R.id.head_layout)
	private RelativeLayout head_layout;
	/**导航头部**/
	@ViewInject(id=R.id.head_line)
	private View head_line; 
	@ViewInject(id=R.id.title_layout)
	private LinearLayout title_layout;
	/**右侧的导航按钮**/
	@ViewInject(id=R.id.right_text)
	private TextView right_text;
	/**标题**/
	@ViewInject(id=R.id.title_text)
	private TextView title_text;
	
	/**左侧的导航按钮**/
	@ViewInject(id=R.id.left_text,click="onClick")
	private TextView left_text;
	
	@ViewInject(id=R.id.service_tv)
	private TextView service_tv;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_term_of_service;
	}

	@Override
	protected void initView() {
		initHead();
		init();
	}
	/**初始化头部**/
	private void initHead(){
		if(theme.getNavigationbar().endsWith("png")){
			SkinUtil.changeSkin(this, title_layout, 1, R.drawable.default_logo, theme.getNavigationbar());
		}else{
			title_layout.setBackgroundColor(StringUtils.transfer(theme.getNavigationbar()));
		}
		/** 标题字体 **/
		title_text.setText(R.string.register_service);
	}
	
	/**初始化**/
	private void init(){

		AssetManager am = getAssets();
		String sName = "";
		// Only the value "english" selects the English file; "chinese" and any other value,
		// including null, get the Chinese one.
		if("chinese".equals(theme.getApplanguage())){
			sName = "licenseagreement_cn.txt";
		}else if("english".equals(theme.getApplanguage())){
			sName = "licenseagreement_en.txt";
		}else{
			sName = "licenseagreement_cn.txt";
		}
		InputStream open;
		try {
			// If the asset cannot be opened, the exception is only printed and the text view keeps
			// whatever the layout gave it.
			open = am.open(sName);
			String stream = readStream(open);
			service_tv.setText(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies the stream into memory in chunks of up to 10240 bytes and then closes it. For
	 * example, a 25,600-byte file could take reads of 10240, 10240 and 5120 bytes before read
	 * returns -1. A read error is ignored and whatever was read so far is returned. toString
	 * decodes the bytes with the platform default charset.
	 */
	private String readStream(InputStream open){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[1024*10];
		try {
			while ((len=open.read(buffer)) != -1) {
				baos.write(buffer,0,len);
			} 
			baos.close();
			open.close();
		} catch (IOException e) {
		}
		return baos.toString();
	}
	@Override
	public void addEvent() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left navigation text is the only click handled here, and it closes this screen.
		case R.id.left_text:
			finish();
			break;
			
		default:
			break;
		}	
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

}
