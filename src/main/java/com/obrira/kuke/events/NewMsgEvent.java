package com.obrira.kuke.events;

/**
 * 消息已读状态变化, 需要刷新未读数
 */
public class NewMsgEvent {
}
