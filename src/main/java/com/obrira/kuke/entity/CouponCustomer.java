package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 客户持有的优惠券 (customer ↔ coupon link), used to pay an order.
 */
public class CouponCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	private Customer customer; // 客户
	private Coupon coupon; // 优惠券

	public Customer getCustomer() {
		return customer;
	}
	public Coupon getCoupon() {
		return coupon;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}
}
