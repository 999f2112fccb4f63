/*
 * Generic ORMLite data access for one entity type. A subclass fixes the entity and id types, and
 * the constructor looks up that entity's Dao from the app database helper. The methods build
 * simple equality and ordering queries on that Dao. Every method passes SQLException on to the
 * caller.
 */
package com.obrira.kuke.core.db;

import android.content.Context;

import com.obrira.kuke.sqlite.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class AbstractDao<T, ID> {

    protected final Dao<T, ID> daoOpe;
    protected final DatabaseHelper helper;
    protected final Context context;

    public AbstractDao(Context context) throws SQLException {
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
        // The entity class is taken from the subclass's generic type argument
        Type[] actualTypeArguments = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments();
        Type trueType = actualTypeArguments[0];
        Class<T> entityClass = (Class<T>) trueType;
        daoOpe = helper.getDao(entityClass);
    }

    public List<T> queryForAll(String columnName, boolean asc) throws SQLException {
        QueryBuilder<T, ID> builder = daoOpe.queryBuilder();
        builder.orderBy(columnName, asc);
        return builder.query();
    }

    public void add(T t) throws SQLException {
        daoOpe.create(t);
    }

    public void delete(T t) throws SQLException {
        daoOpe.delete(t);
    }

    public void update(T t) throws SQLException {
        daoOpe.update(t);
    }

    /**
     * Returns the rows whose column equals value, sorted by another column; asc false gives
     * descending order.
     */
    public List<T> queryForEq(String columnName, Object value, String orderBy, boolean asc) throws SQLException {
        QueryBuilder<T, ID> builder = daoOpe.queryBuilder();
        builder.where().eq(columnName, value);
        builder.orderBy(orderBy, asc);
        return builder.query();
    }

    /**
     * Returns the first matching row, or null when none matches; any further matches are ignored.
     */
    public T findUnique(String columnName, Object value) throws SQLException {
        QueryBuilder<T, ID> builder = daoOpe.queryBuilder();
        builder.where().eq(columnName, value);
        return builder.queryForFirst();
    }

    public void deleteAll() throws SQLException {
        // The delete builder has no where clause, so every row of the table is removed.
        daoOpe.deleteBuilder().delete();
    }

    public long countOf(String columnName, Object value) throws SQLException {
        QueryBuilder<T, ID> builder = daoOpe.queryBuilder();
        builder.where().eq(columnName, value);
        // Turns the query into a count of matching rows instead of a row fetch.
        builder.setCountOf(true);

        return daoOpe.countOf(builder.prepare());
    }
}
