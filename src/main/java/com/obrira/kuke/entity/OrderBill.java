package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 订单 (write side of OrderView). The id-only form references an existing order.
 */
public class OrderBill implements Serializable {

	private static final long serialVersionUID = 1L;
	private int orderId; // 订单id
	private Customer customer; // 下单客户
	private Skill skill; // 购买的技能
	private int buyHour; // 购买小时数
	private CouponCustomer couponCustomer; // 使用的优惠券

	public OrderBill() {
	}

	public OrderBill(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public void setSkill(Skill skill) {
		this.skill = skill;
	}
	public void setBuyHour(int buyHour) {
		this.buyHour = buyHour;
	}
	public void setCouponCustomer(CouponCustomer couponCustomer) {
		this.couponCustomer = couponCustomer;
	}
}
