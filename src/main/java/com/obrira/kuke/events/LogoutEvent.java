package com.obrira.kuke.events;

/**
 * 退出登录
 */
public class LogoutEvent {
}
