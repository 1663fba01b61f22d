/*
 * Applies skin images from Constant.SKIN_DIR to views and falls back to a drawable resource when a
 * skin file is missing, so Constant.initSkinDir must have run first. Both overloads load through
 * loadSkin. They then set the view's own image or button drawable, or otherwise its background.
 */
package com.ixralin.std.theme.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.io.File;

/**
 * 换肤工具：皮肤目录中有对应文件则用之，否则用默认图片
 */
public class SkinUtil {

	/**
	 * 设置控件背景（ImageView 设置图片）
	 * @param type 1：图片资源
	 */
	public static void changeSkin(Context context, View view, int type, int defaultResId, String fileName) {
		Drawable d = loadSkin(context, fileName);
		if (d == null) {
			d = context.getResources().getDrawable(defaultResId);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * 设置复选框选中与未选中的图片
	 */
	public static void changeSkin(Context context, View view, int type, int defaultResId, String checkedFile, String normalFile) {
		Drawable checked = loadSkin(context, checkedFile);
		Drawable normal = loadSkin(context, normalFile);
		Drawable d;
		// Both files are needed; if either is missing, the single default resource replaces the
		// pair.
		if (checked != null && normal != null) {
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_checked }, checked);
			// The empty state set matches every state, so it has to come after the checked entry.
			// StateListDrawable uses the first match, so in the other order the checked image
			// would never show.
			sld.addState(new int[] {}, normal);
			d = sld;
		} else {
			d = context.getResources().getDrawable(defaultResId);
		}
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setButtonDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/** 读取皮肤目录中的图片，没有则返回null **/
	private static Drawable loadSkin(Context context, String fileName) {
		File file = new File(Constant.SKIN_DIR + fileName);
		// isFile() also turns away a directory of that name. createFromPath may still return null
		// for a file it cannot decode, and both callers then use the default resource.
		if (!file.isFile()) {
			return null;
		}
		return Drawable.createFromPath(file.getAbsolutePath());
	}
}
