/*
 * Chapter categories, with only a single test constant defined.
 */
package com.obrira.kuke.entity.meta;

public enum ChapterType {
	Test_ChapterType
}
