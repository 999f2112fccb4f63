/*
 * Authentication states; toString gives a Chinese label, and any value other than AUTHING or
 * AUTHED gets the unauthenticated one.
 */
package com.obrira.kuke.entity.meta;

public enum Authen {
	UN_AUTH, AUTHING, AUTHED;
	public static String toString(Authen authen) {
		switch (authen) {
		case AUTHING:
			return "认证中";
		case AUTHED:
			return "已认证";
		default:
			return "未认证";
		}
	}
}
