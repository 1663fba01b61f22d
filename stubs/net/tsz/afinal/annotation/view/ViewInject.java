// 替代 afinal 框架（net.tsz.afinal）的 ViewInject 注解：仓库未提供 afinal，此为按调用方写的替身
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：id 为控件资源ID，click 为点击时调用的方法名（参数为 View）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
