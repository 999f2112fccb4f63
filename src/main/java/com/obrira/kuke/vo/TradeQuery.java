/*
 * Paged trade query for one customer, adding only a customer id to PageRequest.
 */
package com.obrira.kuke.vo;

import com.obrira.kuke.core.page.PageRequest;

public class TradeQuery extends PageRequest {

    private int customerId;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

}
