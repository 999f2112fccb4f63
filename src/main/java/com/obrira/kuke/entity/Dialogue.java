package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 会话摘要: the other party and the last message.
 */
public class Dialogue implements Serializable {

	private static final long serialVersionUID = 1L;
	private String customerName; // 对方名称
	private String message; // 最后一条消息
	private Date lastChatTime; // 最后聊天时间

	public String getCustomerName() {
		return customerName;
	}
	public String getMessage() {
		return message;
	}
	public Date getLastChatTime() {
		return lastChatTime;
	}
}
