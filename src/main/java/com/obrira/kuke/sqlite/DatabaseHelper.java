package com.obrira.kuke.sqlite;

import android.content.Context;

import com.obrira.kuke.core.db.AbstractDatabaseHelper;
import com.obrira.kuke.entity.KukeUser;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.PromotionPreCommand;
import com.obrira.kuke.utils.PreferenceUtil;

/**
 * 功能说明: 数据库帮助类
 */
public class DatabaseHelper extends AbstractDatabaseHelper {
    private static DatabaseHelper instance;

    private static final String DB_NAME = "_kuke.db";
    private static final int DB_VERSION = 7;

    /**
     * Singleton to prevent any two Database Helpers being opened.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // Application context, so the singleton never holds an activity.
        context = context.getApplicationContext();
        if (instance == null) {
            // The file name is per customer, e.g. customer 42 gives "customer_42_kuke.db". The
            // instance is created only once, so a later change of customer id keeps using the
            // first file.
            int customerId = PreferenceUtil.getInstance().getCustomerId();
            instance = new DatabaseHelper(context, "customer_" + customerId + DB_NAME, DB_VERSION);
        }
        return instance;
    }

    private DatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
    }

    /**
     * The entity classes handed to the base helper as this database's tables.
     */
    protected Class<?>[] getTableClasses() {
        Class<?>[] classes = new Class<?>[]{Promotion.class, Message.class, KukeUser.class, PromotionPreCommand.class};
        return classes;
    }

}
