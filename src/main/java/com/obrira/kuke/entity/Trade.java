/*
 * Serializable ledger entry for one money movement of a customer: a recharge, a withdrawal, an
 * order bill or an appeal view, with time, type, amount and remark. Each kind has its own
 * reference field. Nothing here ties tradeType to which of draw, recharge, orderBill or orderView
 * is filled, so callers keep them consistent.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.TradeType;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易记录 --- 充值，提现，订单的交易记录
 *
 */
public class Trade implements Serializable {

    /**
     * Plain int, so it reads 0 until assigned.
     */
    private int tradeId;
    private Customer customer; // 交易用户
    private Draw draw; // 取现
    private Recharge recharge; // 充值
    private OrderBill orderBill; // 订单账单
    private Date tradeTime; // 交易时间
    private TradeType tradeType; // 交易类型
    /**
     * A float cannot hold values such as 0.1 exactly, so sums of many amounts can drift by small
     * fractions.
     */
    private float money; // 交易金额
    private OrderView orderView; // 申述账单
    private String remark; //备注（表明是哪个营销活动的充值）
    /**
     * A new object starts false, so a freshly built trade counts as not yet pushed until the
     * setter marks it.
     */
    private boolean rechargeToRuankoed;//是否已充值到外部平台。是：true

    public int getTradeId() {
        return tradeId;
    }
    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }
    public Customer getCustomer() {
        return customer;
    }
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
    public Draw getDraw() {
        return draw;
    }
    public void setDraw(Draw draw) {
        this.draw = draw;
    }
    public Recharge getRecharge() {
        return recharge;
    }
    public void setRecharge(Recharge recharge) {
        this.recharge = recharge;
    }
    public OrderBill getOrderBill() {
        return orderBill;
    }
    public void setOrderBill(OrderBill orderBill) {
        this.orderBill = orderBill;
    }
    public Date getTradeTime() {
        return tradeTime;
    }
    public void setTradeTime(Date tradeTime) {
        this.tradeTime = tradeTime;
    }
    public TradeType getTradeType() {
        return tradeType;
    }
    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }
    public float getMoney() {
        return money;
    }
    public void setMoney(float money) {
        this.money = money;
    }
    public OrderView getOrderView() {
        return orderView;
    }
    public void setOrderView(OrderView orderView) {
        this.orderView = orderView;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public boolean isRechargeToRuankoed() {
        return rechargeToRuankoed;
    }
    public void setRechargeToRuankoed(boolean rechargeToRuankoed) {
        this.rechargeToRuankoed = rechargeToRuankoed;
    }

}
