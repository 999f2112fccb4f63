/*
 * Defines a runtime-visible annotation for types and methods. KukeActivityManager reads it by
 * reflection to match a WebView command to actionTag, then calls the static factory named by
 * enterMethod.
 */
package com.obrira.kuke.activity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此模块作为第三方各类活动的接入入口模块
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ActivityPage {
	/** 动作名称，与WebView调用的指令名称相同时进入该页面
	 */
	public String actionTag() default "";
	
	/**对于每一个Activity，都有一个静态入口进入该Activity,默认方法名为generateIntent，第一个参数为Context上下文，如果
	 * paramNum>0, 则第二参数为String，如果paramNum >1, 则第三个参数也为String。
	 */
	public String enterMethod() default "generateIntent";

	// This is the number of String arguments that follow the Context, from 0 to 2. For any other
	// value doEnterPage only logs a message and opens nothing.
	public int paramNum() default 0;
}
