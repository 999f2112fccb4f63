/*
 * Serializable record of one customer following another. The follower is in customer, the followed
 * is in attentedCustomer, and the time is in attentionTime. The accessors check nothing, so a
 * self-follow or a null customer is accepted.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.Date;

public class Attention implements Serializable {


	/**
	 * With a fixed serial version, serialized copies still load after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private int attentionId; // 关注id 
	private Customer customer; // 粉丝 
	private Customer attentedCustomer;// 被关注者 
	private Date attentionTime; // 关注时间
	
	public int getAttentionId() {
		return attentionId;
	}
	public void setAttentionId(int attentionId) {
		this.attentionId = attentionId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getAttentedCustomer() {
		return attentedCustomer;
	}
	public void setAttentedCustomer(Customer attentedCustomer) {
		this.attentedCustomer = attentedCustomer;
	}
	public Date getAttentionTime() {
		return attentionTime;
	}
	public void setAttentionTime(Date attentionTime) {
		this.attentionTime = attentionTime;
	}
}
