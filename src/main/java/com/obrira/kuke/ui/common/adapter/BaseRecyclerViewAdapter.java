package com.obrira.kuke.ui.common.adapter;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter whose items live in a SortedList ordered by the subclass's CompareCallback.
 * Items are added one at a time (binary insertion) rather than sorted in bulk, so callbacks that
 * return a constant (-1 keeps insertion order) do not break. Every change redraws the whole list
 * with notifyDataSetChanged, which is what the sticky-header observers listen for.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SortedList<T> items;

    @SuppressWarnings("unchecked")
    public BaseRecyclerViewAdapter(final CompareCallback<T> callback) {
        items = new SortedList<T>((Class<T>) Object.class, new SortedList.Callback<T>() {
            @Override
            public int compare(T o1, T o2) {
                return callback.compare(o1, o2);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return callback.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return callback.areItemsTheSame(item1, item2);
            }

            // Changes are announced once per operation below.
            @Override
            public void onChanged(int position, int count) {
            }

            @Override
            public void onInserted(int position, int count) {
            }

            @Override
            public void onRemoved(int position, int count) {
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
            }
        });
    }

    public T get(int position) {
        return items.get(position);
    }

    /** Replaces all items; null leaves the adapter empty. */
    public void set(Collection<T> collection) {
        items.clear();
        if (collection != null) {
            addEach(collection);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> collection) {
        addEach(collection);
        notifyDataSetChanged();
    }

    private void addEach(Collection<T> collection) {
        for (T item : collection) {
            items.add(item);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.removeItemAt(position);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        clear();
    }

    /** A fresh copy in display order; changing it does not touch the adapter. */
    public List<T> getItems() {
        List<T> list = new ArrayList<T>(items.size());
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static abstract class CompareCallback<T> {
        public abstract int compare(T o1, T o2);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public abstract boolean areItemsTheSame(T item1, T item2);
    }
}
