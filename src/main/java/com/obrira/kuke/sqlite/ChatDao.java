/*
 * Reads the chat history between two customers from the Chat table using an ORMLite query builder
 * on the inherited daoOpe.
 */
package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDao;
import com.obrira.kuke.entity.Chat;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ChatDao extends AbstractDao<Chat, Integer> {

    public ChatDao(Context context) throws SQLException {
        super(context);
    }

    /**
     * 功能说明: 查询两个客户之间的聊天会话
     * @param size 最多条数
     * @param customerId 本人客户号
     * @param chatCustomerId 对方客户号
     */
    public List<Chat> queryForChats(long size, int customerId, int chatCustomerId) throws SQLException {
        QueryBuilder<Chat, Integer> builder = daoOpe.queryBuilder();
        // Matches messages sent in either direction between customerId and chatCustomerId.
        Where<Chat, Integer> where = builder.where();
        where.or(where.and(where.eq("fromId", customerId), where.eq("toId", chatCustomerId)),
                where.and(where.eq("toId", customerId), where.eq("fromId", chatCustomerId)));
        // Ascending chatTime with a limit keeps the earliest messages; for example, size 20 out of
        // 50 stored messages returns the first 20.
        builder.orderBy("chatTime",true);
        builder.limit(size);
        return builder.query();
    }

}
