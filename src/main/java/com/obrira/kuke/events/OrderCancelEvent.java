/*
 * Immutable event naming the id of the cancelled order.
 */
package com.obrira.kuke.events;

/**
 * 订单已取消
 */
public class OrderCancelEvent {
    private final int orderId;

    public OrderCancelEvent(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return orderId;
    }
}
