/*
 * Base for activities that call the SDK. sendMessage can be called from any thread and posts to a
 * main-looper Handler. The Handler copies the alert flag into isErrAlert and calls
 * callbackHandler. callbackHandler closes the progress dialog, calls the subclass's callback, then
 * reports any error.
 */
package com.ixralin.std.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixralin.std.util.GlobalStatic;

/**
 * 带加载框和SDK回调的活动基类：SDK线程的结果经 Handler 回到主线程
 */
public abstract class LibNewActivity extends BaseActivity {

	/**
	 * 回调处理锁
	 */
	protected Boolean isExecing = false;

	/**
	 * 出错时是否提示
	 */
	protected boolean isErrAlert = true;

	/**
	 * 加载框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 主线程Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			isErrAlert = msg.arg2 == 1;
			callbackHandler(msg);
		}
	};

	/**
	 * 显示加载框
	 * 
	 * @param msg
	 *            提示文字，可为null
	 */
	public void showProgressDialog(String msg) {
		// The dialog is created once as non-cancelable and reused. Later calls only change its
		// message and show it if it is hidden.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * 显示加载框
	 * 
	 * @param resId
	 *            提示文字资源ID
	 */
	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	/**
	 * 关闭加载框
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 发送结果到主线程（任意线程可调用）
	 * 
	 * @param isErrAlert
	 *            出错时是否提示
	 * @param funId
	 *            功能ID
	 * @param errCode
	 *            错误码
	 * @param object
	 *            结果对象
	 */
	public void sendMessage(boolean isErrAlert, int funId, int errCode,
			Object object) {
		// arg2 carries the alert flag as 1 or 0, and the Handler turns it back into isErrAlert.
		Message msg = handler.obtainMessage(funId, errCode, isErrAlert ? 1 : 0,
				object);
		handler.sendMessage(msg);
	}

	/**
	 * 主线程处理结果：关闭加载框，回调，出错提示
	 * 
	 * @param msg
	 *            what=funId, arg1=errCode, obj=object
	 */
	protected void callbackHandler(Message msg) {
		synchronized (isExecing) {
			int funId = msg.what;
			int errCode = msg.arg1;
			Object object = msg.obj;
			// 关闭加载框
			cancelProgressDialog();
			callback(funId, errCode, object);
			// Errors are handled after callback, so the subclass sees the result first. Codes
			// -100, 3004 and -15 go to goLogin, any other non-zero code goes to showMsgByErrCode,
			// and zero shows nothing.
			if (isErrAlert && errCode != 0) {
				if (errCode == -100 || errCode == 3004 || errCode == -15) {
					goLogin();
				} else {
					showMsgByErrCode(errCode);
				}
			}
		}
	}

	/**
	 * SDK结果回调（主线程）
	 */
	public abstract void callback(int funId, int errCode, Object object);

	/**
	 * 当前登录的用户名
	 */
	public String getUserName() {
		return GlobalStatic.getLoginUser(this);
	}

	protected void onDestroy() {
		// Any dialog still showing is dismissed before the activity is torn down.
		cancelProgressDialog();
		super.onDestroy();
	}
}
