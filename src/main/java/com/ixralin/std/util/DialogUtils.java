/*
 * Shows an OK/Cancel dialog that calls DialogCallBack.onPositiveButton with the dialog when OK is
 * pressed. Cancel has no listener and only dismisses the dialog.
 */
package com.ixralin.std.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class DialogUtils {

	/**
	 * 确认对话框：点确定时回调
	 */
	public static void confirmDialog(String message, Context context, final DialogCallBack callBack) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onPositiveButton(dialog);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** 确认回调 **/
	public interface DialogCallBack {
		/**
		 * Receives the dialog's DialogInterface, typed as Object.
		 */
		void onPositiveButton(Object t);
	}
}
