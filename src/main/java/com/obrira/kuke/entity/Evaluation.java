/*
 * Write-only evaluation of the order with orderId: a text plus three separate scores. The scores
 * mirror descScore, serviceScore and responseScore on Customer.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 订单评价.
 */
public class Evaluation implements Serializable {

	private static final long serialVersionUID = 1L;
	private int orderId; // 订单id
	private String content; // 评价内容
	private float descScore; // 描述相符
	private float serviceScore; // 服务态度
	private float responseScore; // 响应速度

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDescScore(float descScore) {
		this.descScore = descScore;
	}
	public void setServiceScore(float serviceScore) {
		this.serviceScore = serviceScore;
	}
	public void setResponseScore(float responseScore) {
		this.responseScore = responseScore;
	}
}
