/*
 * ORMLite data access for KukeUser rows keyed by Integer, using only the inherited AbstractDao
 * operations.
 */
package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDao;
import com.obrira.kuke.entity.KukeUser;

import java.sql.SQLException;

public class KukeUserDao extends AbstractDao<KukeUser, Integer> {
    public KukeUserDao(Context context) throws SQLException {
        super(context);
    }
}
