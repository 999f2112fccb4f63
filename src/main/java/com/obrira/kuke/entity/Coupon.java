package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.CouponType;

import java.io.Serializable;
import java.util.Date;

/**
 * 优惠券. money is the face value, usable from a spend of upperMoney until validateDate.
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;
	private int couponId; // 优惠券id
	private CouponType couponType; // 类型
	private int money; // 面额
	private int upperMoney; // 满X元可用
	private Date validateDate; // 有效期

	public Coupon() {
	}

	public Coupon(int couponId) {
		this.couponId = couponId;
	}

	public int getCouponId() {
		return couponId;
	}

	public CouponType getCouponType() {
		return couponType;
	}
	public int getMoney() {
		return money;
	}
	public int getUpperMoney() {
		return upperMoney;
	}
	public Date getValidateDate() {
		return validateDate;
	}
}
