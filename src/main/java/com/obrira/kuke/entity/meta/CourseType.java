/*
 * Course categories, with only a single test constant defined.
 */
package com.obrira.kuke.entity.meta;

public enum CourseType {
	Test_CourseType
}
