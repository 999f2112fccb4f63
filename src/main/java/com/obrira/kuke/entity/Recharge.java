/*
 * Holds one top-up request as a serializable bean filled through its setters: how the customer
 * pays, the card used, the amount and the paying customer. Only payWay can be read back through
 * this class.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.PayWay;

import java.io.Serializable;

/**
 * 充值. bankName, cardCode and cardName are empty for online payment.
 */
public class Recharge implements Serializable {

	/**
	 * Pinned at 1 so instances serialized by this version stay readable while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private PayWay payWay; // 支付方式
	private String bankName; // 银行名称
	private String cardCode; // 卡号
	private String cardName; // 持卡人
	/**
	 * A float, so an amount such as 50.5 keeps its fraction.
	 */
	private float money; // 充值金额
	private Customer customer; // 客户

	public PayWay getPayWay() {
		return payWay;
	}
	public void setPayWay(PayWay payWay) {
		this.payWay = payWay;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
