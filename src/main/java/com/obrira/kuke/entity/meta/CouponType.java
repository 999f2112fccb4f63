/*
 * Coupon kinds, each with its own Chinese display label from toString; passing null throws
 * NullPointerException at the switch, so the default label is reached by no current constant.
 */
package com.obrira.kuke.entity.meta;

public enum CouponType {
	REAL_MONEY, LIKE_MONEY, DISCOUT_MONEF, COE_MONEF, OTHER;

	public static String toString(CouponType couponType) {
		switch (couponType) {
		case REAL_MONEY:
			return "现金券";
		case LIKE_MONEY:
			return "代金券";
		case DISCOUT_MONEF:
			return "优惠券";
		case COE_MONEF:
			return "实训专用优惠券";
		case OTHER:
			return "其它";
		default:
			return "优惠券";

		}

	}
}
