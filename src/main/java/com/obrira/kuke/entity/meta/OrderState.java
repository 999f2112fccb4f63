/*
 * Order lifecycle and appeal states, each with a Chinese status label from toString. The switch
 * lists its cases in a different order from the declaration, which affects only reading and not
 * the mapping.
 */
package com.obrira.kuke.entity.meta;

/**
 * 订单状态 , 订单申诉状态(APPEAL_FINISH(申诉完成),APPEALING(申诉中),APPEAL_CANCELING(取消订单审核中))
 */
public enum OrderState {
	TO_BE_PAID, TO_BE_HANDLE, UNDER_WAY, TO_BE_CONFIRM, FINISH, CANCELED, APPEALING, APPEAL_FINISH, APPEAL_CANCELING, CHECKING ,EXPERT_WRITE_REPORT;

	public static String toString(OrderState orderState) {
		// Null yields the unknown label instead of the NullPointerException that a switch on null
		// would throw.
		if (orderState == null)
			return "未知";
		else
			switch (orderState) {
			case TO_BE_PAID :
				return "等待用户支付";
			case TO_BE_HANDLE :
				return "等待双方开始计时";
			case UNDER_WAY :
				return "专家服务中";
			case EXPERT_WRITE_REPORT :
				return "等待专家填写报告";
			case TO_BE_CONFIRM :
				return "等待用户确认";
			case CHECKING :
				return "客服审核中";
			case FINISH :
				return "订单已完成";
			case CANCELED :
				return "订单已取消";
			case APPEALING :
				return "订单申述中";
			case APPEAL_FINISH :
				return "订单申诉完成";
			case APPEAL_CANCELING :
				return "取消订单审核中";
			default :
				return "未知";
			}

	}
}
