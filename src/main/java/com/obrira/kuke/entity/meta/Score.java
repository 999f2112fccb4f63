/*
 * Review ratings; toString labels GOOD and BAD, and PLAIN falls to the default label.
 */
package com.obrira.kuke.entity.meta;

/**
 * 好，中，差
 */
public enum Score {
	GOOD, PLAIN, BAD;

	public static String toString(Score score) {
		switch (score) {

		case GOOD:
			return "好评";
		case BAD:
			return "差评";
		default:
			return "一般";
		}

	}
}
