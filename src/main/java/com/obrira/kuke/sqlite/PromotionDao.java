/*
 * Synchronizes the stored promotions with a list supplied by the caller. updatePromotion inserts
 * unknown promotions and updates known ones by promotionId, keeping their read flag and row id. It
 * then calls deleteNoUse, which removes rows the list does not contain and extra rows that share a
 * promotionId.
 */
package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDao;
import com.obrira.kuke.entity.Promotion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 促销dao
 */
public class PromotionDao extends AbstractDao<Promotion, Integer> {

    public PromotionDao(Context context) throws SQLException {
        super(context);
    }

    public void updatePromotion(List<Promotion> promotionList) {
        // A null list leaves the table untouched, while an empty list makes deleteNoUse delete
        // every stored row.
        if (promotionList == null)
            return;

        for (Promotion promotion : promotionList) {
            int promotionId = promotion.getPromotionId();

            try {
                Promotion stored = findUnique("promotionId", promotionId);
                if (stored == null) {
                    // New promotions start unread.
                    promotion.setReaded(false);
                    add(promotion);
                } else {
                    promotion.setReaded(stored.isReaded());
                    // Copying the stored row id makes update overwrite that row and keep its read
                    // state.
                    promotion.setId(stored.getId());
                    update(promotion);
                }
            } catch (SQLException e) {
                // A failing item is logged and skipped, and the remaining items are still
                // processed.
                e.printStackTrace();
            }
        }

        deleteNoUse(promotionList);
    }


    private void deleteNoUse(List<Promotion> promotionList) {
        try {
            List<Promotion> all = queryForAll("promotionId", false);
            List<Integer> keptIds = new ArrayList<>();
            for (Promotion promotion : all) {
                // Membership relies on Promotion.equals against the incoming list.
                if (!promotionList.contains(promotion)) {
                    delete(promotion);
                }
                // The first row seen for each promotionId is recorded, and any later row with the
                // same id is deleted.
                if ( keptIds.contains(promotion.getPromotionId())) {
                    delete(promotion);
                } else {
                    keptIds.add(promotion.getPromotionId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
