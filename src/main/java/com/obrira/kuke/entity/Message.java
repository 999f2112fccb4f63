/*
 * An ORMLite row of the message table: a system message with its title, content, send time, read
 * state and an optional link. Apart from the generated id, every field has a getter and a setter,
 * so messages can be built and updated locally.
 */
package com.obrira.kuke.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统消息 (message table). statusRead holds the chat_readed / chat_not_read text;
 * linkType "web" opens linkUrl, "intent" opens the screen named by linkUrl for the id in linkData.
 */
@DatabaseTable(tableName = "message")
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The database generates this on insert, and there is no setter, so code never overwrites a
	 * row's id.
	 */
	@DatabaseField(generatedId = true)
	private int messageId; // 消息id
	@DatabaseField
	private String messageTitle; // 标题
	@DatabaseField
	private String messageContent; // 内容
	@DatabaseField
	private Date sendTime; // 发送时间
	/**
	 * Read state is stored as text, not a boolean, so comparisons must match the exact stored
	 * string.
	 */
	@DatabaseField
	private String statusRead; // 阅读状态
	@DatabaseField
	private String linkType; // 链接类型
	/**
	 * How linkUrl is read depends on linkType: it is a page address for web, or a screen name for
	 * intent.
	 */
	@DatabaseField
	private String linkUrl; // 链接
	@DatabaseField
	private String linkData; // 链接数据

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads back.
	 */
	public Message() {
	}

	public int getMessageId() {
		return messageId;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public String getStatusRead() {
		return statusRead;
	}
	public void setStatusRead(String statusRead) {
		this.statusRead = statusRead;
	}
	public String getLinkType() {
		return linkType;
	}
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getLinkData() {
		return linkData;
	}
	public void setLinkData(String linkData) {
		this.linkData = linkData;
	}
}
