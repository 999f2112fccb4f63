/*
 * Kinds of identity document: a national ID card or a passport.
 */
package com.obrira.kuke.entity.meta;

public enum CardType {
	IDCARD,PASSPORT;
}
