package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDao;
import com.obrira.kuke.entity.PromotionPreCommand;

import java.sql.SQLException;

/**
 * ORMLite data access for PromotionPreCommand rows keyed by Integer, using only the inherited
 * AbstractDao operations.
 */
public class PromotionPreCommandDao  extends AbstractDao<PromotionPreCommand, Integer>{

    public PromotionPreCommandDao(Context context) throws SQLException {
        super(context);
    }
}
