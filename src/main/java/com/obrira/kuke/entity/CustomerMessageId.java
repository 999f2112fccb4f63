/*
 * Value key that pairs a customer id with a message id. Two keys are equal only when both ids
 * match, and the hash is 31*customerId + messageId.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

public class CustomerMessageId implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int customerId;
	private int messageId;
	
	/**
	 * Leaves both ids at 0.
	 */
	public CustomerMessageId(){}
	
	public CustomerMessageId(int customerId, int messageId) {
		super();
		this.customerId = customerId;
		this.messageId = messageId;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CustomerMessageId that = (CustomerMessageId) o;

		if (customerId != that.customerId) return false;
		if (messageId != that.messageId) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// customerId 2 and messageId 5 hash to 67, while the swapped ids hash to 157, so field
		// order matters.
		int result = customerId;
		result = 31 * result + messageId;
		return result;
	}
}
