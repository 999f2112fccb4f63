/*
 * Write-only record of the province and city where a customer logged in, tied to that customer.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 客户登录地区.
 */
public class CustomerArea implements Serializable {

	private static final long serialVersionUID = 1L;
	private String province; // 省
	private String city; // 市
	private Customer customer; // 客户

	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
