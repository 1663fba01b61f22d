/*
 * Displays a push message in a WebView. setWeb configures the WebView, reads the "extra" intent
 * string as JSON and loads field "c" as a URL when "t" is "2", or otherwise as HTML body text. The
 * back key and the left text step back through the WebView history before closing the screen.
 */
package com.ixralin.std.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.std.base.BaseActivity;
import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.theme.util.SkinUtil;
import com.ixralin.std.util.StringUtils;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息
 */
public class PushActivity extends BaseActivity {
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

	@ViewInject(id = R.id.webview)
	private WebView webview;

	@Override
	public int getContentViewId() {
		return R.layout.activity_push;
	}

	@Override
	protected void initView() {
		if (theme.getNavigationbar().endsWith("png")) {
			SkinUtil.changeSkin(PushActivity.this, title_layout, 1,
					R.drawable.default_logo, theme.getNavigationbar());
		} else {
			title_layout
					.setBackgroundColor(StringUtils.transfer(theme
							.getNavigationbar()));
		}
		title_text.setText("消息");
		setWeb();
	}

	private void setWeb() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持javascript
		webSettings.setAllowFileAccess(false); // true 设置可以访问文件
		webSettings.setBuiltInZoomControls(true); // 页面支持缩放,参考API
		webSettings.setDisplayZoomControls(false); // 缩放按钮 大于11
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");// 设置文本编码
		// "extra" carries a JSON object string. When it is null, nothing is loaded, but the
		// WebViewClient is still installed below.
		String str = (String) getIntent().getExtras().get("extra");
		Log.i("hw", "" + str);
		if (str != null) {
			JSONObject jsonObject;
			try {
				Log.d("test", "json=" + str);
				jsonObject = new JSONObject(str);
				// JSONObject.get throws JSONException when a key is missing, so a message lacking
				// "t" or "c" is caught below and loads nothing.
				Object t = jsonObject.get("t");
				Object c = jsonObject.get("c");
				if (t != null && "2".equals(t.toString())) {
					Log.d("test", "txt=" + c.toString());
					if (c != null) {
						webview.loadUrl(c.toString());
					}
				} else {
					// For any "t" other than "2", "c" is placed inside a minimal UTF-8 HTML page
					// and loaded as data, so it is rendered as markup rather than as plain text.
					webview.loadData("<html><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"><body>"+ c.toString() + "</body></html>", "text/html; charset=UTF-8", null);  
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		webview.setWebViewClient(new webViewClient());

	}

	@Override
	public void addEvent() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history. With no history left it finishes the activity
		// and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	// webview 辅助
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every clicked link itself instead of handing
			// it to another app.
			return false;
		}
	}

}
