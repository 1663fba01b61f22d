/*
 * Text watcher that, after every edit, shows the clear icon when the field has text and focus, and
 * hides it otherwise.
 */
package com.ixralin.std.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框内容改变监听：有内容且有焦点时显示删除按钮
 */
public class EditChangedListener implements TextWatcher {
	private EditText edit;
	/** 删除按钮 **/
	private ImageView deleteImg;

	public EditChangedListener(EditText edit, ImageView deleteImg) {
		this.edit = edit;
		this.deleteImg = deleteImg;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Because focus is checked too, setText on an unfocused field leaves the icon hidden.
		// INVISIBLE keeps the icon's space so the layout does not shift.
		if (s.length() > 0 && edit.hasFocus()) {
			deleteImg.setVisibility(View.VISIBLE);
		} else {
			deleteImg.setVisibility(View.INVISIBLE);
		}
	}
}
