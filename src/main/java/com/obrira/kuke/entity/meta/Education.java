/*
 * Education levels, declared from lowest to highest, so ordinal order follows level.
 */
package com.obrira.kuke.entity.meta;

public enum Education {
	PRIMARY_SCHOOL,COLLEGE,UNDERGRADUATE,MASTER,DOCTOR
//	小学，大专,本科,硕士,博士
}
