/*
 * An ORMLite-mapped row of the chat table. It holds the sender and receiver customer ids, the
 * receiver's name and the send time, under a generated local id.
 */
package com.obrira.kuke.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 聊天消息 between two customers; ChatDao reads them from the chat table.
 */
@DatabaseTable(tableName = "chat")
public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns id on insert, and this class gives it no accessor.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int fromId; // 发送人
	@DatabaseField
	private int toId; // 接收人
	@DatabaseField
	private String toName; // 接收人名称
	@DatabaseField
	private Date chatTime; // 发送时间

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads back.
	 */
	public Chat() {
	}

	public int getFromId() {
		return fromId;
	}
	public void setFromId(int fromId) {
		this.fromId = fromId;
	}
	public int getToId() {
		return toId;
	}
	public void setToId(int toId) {
		this.toId = toId;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public Date getChatTime() {
		return chatTime;
	}
	public void setChatTime(Date chatTime) {
		this.chatTime = chatTime;
	}
}
