package com.obrira.kuke.vo;

import com.obrira.kuke.entity.Coupon;

import java.io.Serializable;

/**
 * 我的优惠券: one coupon and how many of it the customer holds.
 */
public class CustomerCoupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private Coupon coupon; // 优惠券
    private int count; // 持有张数

    public Coupon getCoupon() {
        return coupon;
    }

    public int getCount() {
        return count;
    }

}
