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
     * Singleton, so that all DAOs share one Database Helper: the current customer's.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // Application context, so the singleton never holds an activity.
        context = context.getApplicationContext();
        // The file name is per customer, e.g. customer 42 gives "customer_42_kuke.db". A change of
        // customer id (another customer logged in) opens that customer's file.
        String databaseName = "customer_" + PreferenceUtil.getInstance().getCustomerId() + DB_NAME;
        if (instance == null || !databaseName.equals(instance.getDatabaseName())) {
            instance = new DatabaseHelper(context, databaseName, DB_VERSION);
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
        return new Class<?>[]{Promotion.class, Message.class, KukeUser.class, PromotionPreCommand.class};
    }

}
