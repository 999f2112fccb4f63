/*
 * Immutable event naming the order whose timer state has changed.
 */
package com.obrira.kuke.events;

/**
 * 订单计时状态变化
 */
public class TimerUpdateEvent {
    private final int orderId;

    public TimerUpdateEvent(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderId() {
        return orderId;
    }
}
