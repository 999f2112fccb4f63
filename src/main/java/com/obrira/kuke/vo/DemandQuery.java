/*
 * Paged query filter for demands. It adds a customer id and a demand status to the paging fields
 * inherited from PageRequest, and these are 0 and null when unset.
 */
package com.obrira.kuke.vo;

import com.obrira.kuke.core.page.PageRequest;
import com.obrira.kuke.entity.meta.DemandStatus;

public class DemandQuery extends PageRequest {

    private int customerId;

    private DemandStatus status;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public DemandStatus getStatus() {
        return status;
    }

    public void setStatus(DemandStatus status) {
        this.status = status;
    }

}
