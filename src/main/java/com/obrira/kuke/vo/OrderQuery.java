/*
 * Order list query that adds a customer id and an optional order state to the paging fields it
 * inherits from PageRequest.
 */
package com.obrira.kuke.vo;

import com.obrira.kuke.core.page.PageRequest;
import com.obrira.kuke.entity.meta.OrderState;

/**
 * Order list query; a null orderState means all states.
 */
public class OrderQuery extends PageRequest {

    /**
     * Defaults to 0 until setCustomerId is called.
     */
    private int customerId;

    private OrderState orderState;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public OrderState getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

}
