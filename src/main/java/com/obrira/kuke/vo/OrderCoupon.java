package com.obrira.kuke.vo;

import com.obrira.kuke.entity.meta.CouponType;

import java.io.Serializable;

/**
 * 订单可用优惠券 (flattened Coupon). A new instance (couponId 0) stands for "no coupon".
 */
public class OrderCoupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private int couponId; // 优惠券id
    private CouponType couponType; // 优惠券类型
    private int money; // 面额
    private int upperMoney; // 满X元可用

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

}
