// 替代 afinal 框架（net.tsz.afinal）的 FinalActivity：仓库未提供 afinal，此为按调用方写的替身
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * setContentView 之后按 @ViewInject 注入控件并绑定点击方法
 */
public class FinalActivity extends Activity {

	/**
	 * Only this layout-ID overload injects views here; afinal's FinalActivity also injects after
	 * setContentView(View) and setContentView(View, LayoutParams), which this stub leaves to plain
	 * Activity.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	/** 注入本类及父类（至 FinalActivity）中标注的控件 **/
	private void initInjectedView() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (view != null && inject.click().length() > 0)
					view.setOnClickListener(new ClickListener(inject.click()));
			}
		}
	}

	/** 点击时调用 this 的指定方法(View) **/
	private class ClickListener implements View.OnClickListener {
		private final String methodName;

		ClickListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			Method method = findMethod(FinalActivity.this.getClass());
			if (method == null)
				throw new RuntimeException("no method " + methodName + "(View)");
			try {
				method.setAccessible(true);
				method.invoke(FinalActivity.this, v);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private Method findMethod(Class<?> c) {
			for (; c != null; c = c.getSuperclass()) {
				try {
					return c.getDeclaredMethod(methodName, View.class);
				} catch (NoSuchMethodException e) {
					// 到父类中找
				}
			}
			return null;
		}
	}
}
