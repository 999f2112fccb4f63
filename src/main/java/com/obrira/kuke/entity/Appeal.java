/*
 * Serializable holder for an appeal against an order bill, with its creation time, state and
 * reason text. It has only getters and setters and checks nothing, so any field may stay null.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.AppealState;

import java.io.Serializable;
import java.util.Date;

public class Appeal implements Serializable {

	
	/**
	 * Plain int, so an unassigned id reads as 0.
	 */
	private int appealId; // 申诉id 
	private OrderBill orderBill; // 申诉订单 
	private Date createTime; // 申诉时间 
	private AppealState appealState; // 申诉状态
	private String remark; // 申诉理由 
	
	public int getAppealId() {
		return appealId;
	}
	public void setAppealId(int appealId) {
		this.appealId = appealId;
	}
	public OrderBill getOrderBill() {
		return orderBill;
	}
	public void setOrderBill(OrderBill orderBill) {
		this.orderBill = orderBill;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public AppealState getAppealState() {
		return appealState;
	}
	public void setAppealState(AppealState appealState) {
		this.appealState = appealState;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
