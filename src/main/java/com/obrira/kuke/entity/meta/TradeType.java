/*
 * Kinds of account transaction, each with a Chinese label from toString: recharges, withdrawals,
 * order payments and receipts, offsets, refunds and cancellations, plus reversals for failed
 * withdrawals and cancelled offsets.
 */
package com.obrira.kuke.entity.meta;

//交易类型，（CUSTOMER_CRECHARGE(充值),DRAW(提现),ORDER_PAY(订单付费),ORDER_CHARGE(订单收款),
//ORDER_OFFSET(订单补差),ORDER_REFUND(订单退款,返还差价),ORDER_CANCEL(订单取消退款),ACTIVITY_CRECHARGE(获得的活动充值）)
public enum TradeType {
	CUSTOMER_CRECHARGE, DRAW, ORDER_PAY, ORDER_CHARGE, ORDER_OFFSET, ORDER_REFUND, ORDER_CANCEL, OFFICIAL_CRECHARGE, ACTIVITY_CRECHARGE, DRAW_FAILE, ORDER_OFFSET_CANCEL;

	public static String toString(TradeType tradeType) {
		// Every constant has its own case, so no non-null input returns the unknown label, while
		// null throws NullPointerException at the switch.
		switch (tradeType) {
		case CUSTOMER_CRECHARGE:
			return "充值";
		case DRAW:
			return "提现";
		case ORDER_PAY:
			return "订单付费";
		case ORDER_CHARGE:
			return "订单收款";
		case ORDER_OFFSET:
			return "订单补差";
		case ORDER_REFUND:
			return "订单退款,返还差价";
		case ORDER_CANCEL:
			return "订单取消退款";
		case OFFICIAL_CRECHARGE:
			return "系统赠送";
		case ACTIVITY_CRECHARGE:
			return "活动获取";
		case DRAW_FAILE:
			return "提现失败退款";
		case ORDER_OFFSET_CANCEL:
			return "订单补差退款";
		default:
			return "未知";
		}
	}
}
