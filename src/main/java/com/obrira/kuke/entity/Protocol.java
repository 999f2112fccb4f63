/*
 * Serializable holder for an agreement text with its id, status and effective time. The accessors
 * check nothing, so the status and time may be null and the id reads 0 until assigned.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.ProtocolStatus;

import java.io.Serializable;
import java.util.Date;

public class Protocol implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int protocolId; // 协议id
	private String protocolContent; //协议内容
	private ProtocolStatus status; // 协议状态 
	private Date protocolTime; // 协议生效时间
	
	public int getProtocolId() {
		return protocolId;
	}
	public void setProtocolId(int protocolId) {
		this.protocolId = protocolId;
	}
	public ProtocolStatus getStatus() {
		return status;
	}
	public void setStatus(ProtocolStatus status) {
		this.status = status;
	}
	public String getProtocolContent() {
		return protocolContent;
	}
	/**
	 * The parameter is named content but fills protocolContent.
	 */
	public void setProtocolContent(String content) {
		this.protocolContent = content;
	}
	public Date getProtocolTime() {
		return protocolTime;
	}
	public void setProtocolTime(Date protocolTime) {
		this.protocolTime = protocolTime;
	}
}
