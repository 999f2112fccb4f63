/*
 * Base SQLite open helper for ORMLite. A subclass lists its entity classes, and the helper creates
 * their tables on first open. On a version increase it drops every table and creates it again, so
 * all stored rows are lost.
 */
package com.obrira.kuke.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 业务模式的DatabaseHelper必须继承此类
 */
public abstract class AbstractDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(AbstractDatabaseHelper.class);

    /**
     * Entity classes in table creation order; dropTables uses the reverse of this order.
     */
    protected abstract Class<?>[] getTableClasses();

    public AbstractDatabaseHelper(Context context, String databaseName, int dbVer) {
        // A null cursor factory means SQLite's default cursors are used.
        super(context, databaseName, null, dbVer);
    }

    @Override
    public void onCreate(final SQLiteDatabase sqliteDatabase, final ConnectionSource connectionSource) {
        try {
            // The first table that fails to create stops the loop. The error is logged, not
            // thrown, so later tables in the list are not created.
            for (Class<?> clazz : getTableClasses()) {
                TableUtils.createTable(connectionSource, clazz);
            }
        } catch (SQLException e) {
            logger.error("创建数据库失败", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase,
                          ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            dropTables(connectionSource);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            logger.error("升级数据库失败", e);
        }
    }

    public final void dropTables(ConnectionSource connectionSource) throws SQLException {
        final List<Class<?>> classes = Arrays.asList(getTableClasses());
        Collections.reverse(classes);
        for (Class<?> clazz : classes) {
            // With ignoreErrors set to true, a table that does not exist is skipped instead of
            // failing the drop.
            TableUtils.dropTable(connectionSource, clazz, true);
        }
    }

}
