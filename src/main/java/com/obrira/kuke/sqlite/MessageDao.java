/*
 * ORMLite data access for Message rows keyed by Integer, using only the inherited AbstractDao
 * operations.
 */
package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDao;
import com.obrira.kuke.entity.Message;

import java.sql.SQLException;

public class MessageDao extends AbstractDao<Message, Integer> {
    public MessageDao(Context context) throws SQLException {
        super(context);
    }
}
