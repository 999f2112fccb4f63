/*
 * Serializable feedback entry from a customer, with its text, time and state. It has plain
 * accessors plus a helper that reads the sender's name.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.FeedbackState;

import java.io.Serializable;
import java.util.Date;

public class Feedback implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int feedId;// 反馈id
	private Customer customer; // 反馈用户 
	private String feedContent; // 反馈内容 
	private Date feedTime; // 反馈时间
	private FeedbackState state; // 反馈状态 
	public int getFeedId() {
		return feedId;
	}
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public String getFeedContent() {
		return feedContent;
	}
	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}
	public Date getFeedTime() {
		return feedTime;
	}
	public void setFeedTime(Date feedTime) {
		this.feedTime = feedTime;
	}
	public FeedbackState getState() {
		return state;
	}
	public void setState(FeedbackState state) {
		this.state = state;
	}
	
	
	/**
	 * Returns an empty string rather than throwing when no customer is set, so views can show a
	 * name without checking for null first.
	 */
	public String getCustomerName(){
		return customer != null ? customer.getCustomerName() : "";
	}
}
