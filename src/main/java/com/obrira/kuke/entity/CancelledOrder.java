package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 已取消订单: the order with the reason and time of its cancellation.
 */
public class CancelledOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	private OrderView orderView; // 订单
	private String cancelReason; // 取消原因
	private Date cancelTime; // 取消时间

	public OrderView getOrderView() {
		return orderView;
	}
	public String getCancelReason() {
		return cancelReason;
	}
	public Date getCancelTime() {
		return cancelTime;
	}
}
