/*
 * Sex values; toString gives UNKNOWN the default label, and null throws.
 */
package com.obrira.kuke.entity.meta;

public enum Sex {
	UNKNOWN, MALE, FEMALE;

	public static String toString(Sex sex) {
		switch (sex) {
		case MALE:
			return "男";
		case FEMALE:
			return "女";
		default:
			return "保密";
		}

	}
}
