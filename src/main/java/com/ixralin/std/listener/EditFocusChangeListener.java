/*
 * Focus listener paired with EditChangedListener. Gaining focus with text shows the clear icon,
 * and losing focus or an empty field hides it.
 */
package com.ixralin.std.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框焦点监听：获得焦点且有内容时显示删除按钮，失去焦点时隐藏
 */
public class EditFocusChangeListener implements View.OnFocusChangeListener {
	private EditText edit;
	/** 删除按钮 **/
	private ImageView deleteImg;

	public EditFocusChangeListener(EditText edit, ImageView deleteImg) {
		this.edit = edit;
		this.deleteImg = deleteImg;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && edit.getText().length() > 0) {
			deleteImg.setVisibility(View.VISIBLE);
		} else {
			deleteImg.setVisibility(View.INVISIBLE);
		}
	}
}
