/*
 * Holds the adapter's data as a list that is created lazily as a synchronized ArrayList on the
 * first add, and offers add, remove, set and lookup operations on it. Reads treat a missing list
 * as empty. None of these methods send change notifications, so callers notify the adapter after
 * changing data. Click handling maps a view holder to its adapter position through the
 * RecyclerView stored by the listener setters.
 */
package com.ixrorel.basic.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 实现了List型数据的基本Adapter
 * @param <M>
 * @param <VH>
 */
abstract class DataAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by both listener setters, so the last call decides which RecyclerView positions are
     * read from.
     */
    RecyclerView recyclerView;

    OnItemClickListener onItemClickListener;

    OnItemClickListener onItemLongClickListener;

    private List<M> items;

    public void add(M item) {
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<>());
        }
        items.add(item);
    }

    public void add(M... items) {
        if (this.items == null) {
            this.items = Collections.synchronizedList(new ArrayList<M>());
        }
        addAll(Arrays.asList(items));
    }

    public void add(int index, M item) {
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<>());
        }
        items.add(index, item);
    }

    public void addAll(Collection<? extends M> collection) {
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<>());
        }
        items.addAll(collection);
    }

    public void clear() {
        if (items == null) {
            return;
        }
        items.clear();
    }

    public void remove(int index) {
        if (items == null) {
            return;
        }
        // Unlike set and getItem, an index outside the list is not checked here, and the list
        // throws IndexOutOfBoundsException.
        items.remove(index);
    }

    public void remove(M item) {
        if (items == null) {
            return;
        }
        items.remove(item);
    }

    public void set(int index, M item) {
        // Out-of-range indices and a missing list are ignored silently.
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        items.set(index, item);
    }

    public M getItem(int index) {
        // Returns null both for an index outside 0 to size()-1 and for a null element.
        return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public List<M> getItems() {
        return items;
    }

    public void setItems(List<M> items) {
        // Stores the given list itself, not a copy, and may set it to null, which size() reads as
        // zero.
        this.items = items;
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    protected void onItemClick(RecyclerView.ViewHolder viewHolder, View v) {
        if (recyclerView != null && onItemClickListener != null) {
            onItemClickListener.onItemClick(v, recyclerView.getChildAdapterPosition(viewHolder.itemView));
        }
    }

    protected void onItemLongClick(RecyclerView.ViewHolder viewHolder, View v) {
        if (recyclerView != null && onItemLongClickListener != null) {
            onItemLongClickListener.onItemClick(v, recyclerView.getChildAdapterPosition(viewHolder.itemView));
        }
    }

    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        this.recyclerView = recyclerView;
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerView recyclerView, OnItemClickListener onItemLongClickListener) {
        this.recyclerView = recyclerView;
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
