/*
 * Withdrawal request: the amount to move from the customer to the bank card with cardId, confirmed
 * by the pay password. All fields are write-only here.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 提现 to a bank card.
 */
public class Draw implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cardId; // 银行卡id
	/**
	 * The amount is held as a float, like Customer.account.
	 */
	private float money; // 提现金额
	private Customer customer; // 客户
	private String payPassword; // 支付密码

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}
}
