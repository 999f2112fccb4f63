package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 银行卡. cardName is the holder name, cardCode the card number.
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cardId; // 银行卡id
	private String bankName; // 银行名称
	private String cardName; // 持卡人
	private String cardCode; // 卡号
	private Customer customer; // 所属客户

	/**
	 * Spinner label: bank name and the card number masked like the card list does.
	 */
	@Override
	public String toString() {
		String code = cardCode == null ? "" : cardCode.trim();
		if (code.length() >= 11)
			code = code.substring(0, 6) + "******" + code.substring(code.length() - 4);
		return bankName + " " + code;
	}

	public int getCardId() {
		return cardId;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getCardCode() {
		return cardCode;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
