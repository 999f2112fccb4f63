/*
 * Lists the two account kinds a user can have: developer or expert.
 */
package com.obrira.kuke.vo;

/**
 * 帐号类型
 */
public enum AccountType {
    DEVELOPER,
    EXPERT
}
