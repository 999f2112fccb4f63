/*
 * Paged query filter for evaluations. It adds a customer id and a score to PageRequest's paging
 * fields, and these are 0 and null when unset.
 */
package com.obrira.kuke.vo;

import com.obrira.kuke.core.page.PageRequest;
import com.obrira.kuke.entity.meta.Score;

public class EvaluationQuery extends PageRequest {

    private int customerId;

    private Score score;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }

}
