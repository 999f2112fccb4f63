/*
 * Base list adapter that keeps its own copy of the items and reports count, item and id from it,
 * leaving only getView to subclasses.
 */
package com.obrira.kuke.core.utils;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有 List&lt;T&gt; 的列表适配器, 子类只需实现 getView
 */
public abstract class JupiterBaseAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<T>();

    /**
     * Returns the live list; changes made through it show only after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /** 复制列表并刷新 */
    public void setItems(List<T> items) {
        // Copies, so later changes to the caller's list do not reach the adapter; null becomes an
        // empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across changes to the list.
        return position;
    }
}
