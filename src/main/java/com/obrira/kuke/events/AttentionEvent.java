/*
 * Immutable event pairing a customer id with whether following that customer is now on (true) or
 * off (false).
 */
package com.obrira.kuke.events;

/**
 * 关注专家的结果
 */
public class AttentionEvent {
    private final int customerId;
    private final boolean attention;

    public AttentionEvent(int customerId, boolean attention) {
        this.customerId = customerId;
        this.attention = attention;
    }

    public int getCustomerId() {
        return customerId;
    }

    public boolean isAttention() {
        return attention;
    }
}
