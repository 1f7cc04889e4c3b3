/*
 * Adds an optional head view at position 0 and one footer row after the data, which is either a
 * loading row or a no-more row. getItemViewType and getItemCount map each adapter position onto
 * these rows. Binding, clicks and long clicks subtract one from the position when a head view is
 * set, so subclasses and listeners see data indices. Binding the loading row calls the loading
 * listener once per load, and setCanLoading clears that guard for the next load.
 */
package com.ixrorel.basic.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorel.basic.recycler.view.LoadingView;
import com.ixrorel.basic.recycler.view.NoMoreView;

/**
 * 定义了加载更多和显示无更多内容、以及添加头部控件功能的基本Adapter
 *
 * @param <M>
 * @param <VH>
 * @see DataAdapter
 */
public abstract class BasicAdapter<M, VH extends RecyclerView.ViewHolder> extends DataAdapter<M, RecyclerView.ViewHolder> {

    private @Nullable
    OnLoadingListener loadingListener; // 加载更多监听器

    private @Nullable
    View headView; // 头部控件视图

    /**
     * When both canLoading and canShowNone are true, only one footer row is counted, and
     * getItemViewType returns the loading type for it.
     */
    private boolean canLoading = false; // 是否可以加载更多标识

    private boolean canShowNone = false; // 是否显示无更多内容

    /**
     * Guards doLoading so the listener fires only once while the loading row is rebound; only
     * setCanLoading resets it.
     */
    private boolean loading = false; // 当前是否在加载中

    /**
     * 子项ViewType
     */
    private class ITEM_TYPE {
        /**
         * Normal rows reach onCreateItemViewHolder with viewType 2, since getItemViewType returns
         * only these four values.
         */
        private static final int ITEM_TYPE_LOADING = 1;
        private static final int ITEM_TYPE_NORMAL = 2;
        private static final int ITEM_TYPE_NONE = 3;
        private static final int ITEM_TYPE_HEAD_VIEW = 4;
    }

    /**
     * 通用ViewHolder
     */
    private class CommonViewHolder extends RecyclerView.ViewHolder {

        CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE.ITEM_TYPE_LOADING:
                return new CommonViewHolder(onCreateLoadingView(parent));
            case ITEM_TYPE.ITEM_TYPE_HEAD_VIEW:
                return new CommonViewHolder(headView);
            case ITEM_TYPE.ITEM_TYPE_NONE:
                return new CommonViewHolder(onCreateNoneView(parent));
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Head and no-more rows need no binding; only the loading row triggers doLoading, and
        // normal rows are bound with the data index.
        switch (getItemViewType(position)) {
            case ITEM_TYPE.ITEM_TYPE_LOADING:
                doLoading();
                break;
            case ITEM_TYPE.ITEM_TYPE_NORMAL:
                // The cast assumes onCreateItemViewHolder returned a VH; with a head view, adapter
                // position 1 binds data index 0.
                onBindItemViewHolder((VH) holder, headView != null ? position - 1 : position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a head view, three items and canLoading: position 0 is the head, 1 to 3 are
        // normal, and 4 becomes 3 after the decrement and equals size(), so it is the loading row.
        if (headView != null) {
            if (position == 0) {
                return ITEM_TYPE.ITEM_TYPE_HEAD_VIEW;
            }
            --position;
        }
        if (canLoading && position == size()) {
            return ITEM_TYPE.ITEM_TYPE_LOADING;
        }
        if (canShowNone && position == size()) {
            return ITEM_TYPE.ITEM_TYPE_NONE;
        }
        return ITEM_TYPE.ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Data size, plus one for the head view, plus one for the footer row.
        int s = size();
        if (headView != null) {
            ++s;
        }
        return canLoading || canShowNone ? ++s : s;
    }

    @Override
    protected void onItemClick(RecyclerView.ViewHolder viewHolder, View v) {
        if (recyclerView != null && onItemClickListener != null) {
            // The adapter position includes the head view, so it is shifted back to the data index
            // before it reaches the listener.
            int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);
            onItemClickListener.onItemClick(v, headView != null ? position - 1 : position);
        }
    }

    @Override
    protected void onItemLongClick(RecyclerView.ViewHolder viewHolder, View v) {
        if (recyclerView != null && onItemLongClickListener != null) {
            int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);
            onItemLongClickListener.onItemClick(v, headView != null ? position - 1 : position);
        }
    }

    /**
     * 创建子项ViewHolder
     * @param parent ViewGroup
     * @param viewType ViewType
     * @return ViewHolder
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(final @NonNull ViewGroup parent, int viewType);

    /**
     * 绑定子项数据
     * @param holder ViewHolder
     * @param position 位置
     */
    protected abstract void onBindItemViewHolder(final @NonNull VH holder, int position);

    /**
     * 创建“加载中”提示视图，默认LoadingView
     * @param parent ViewGroup
     * @return View
     */
    protected View onCreateLoadingView(ViewGroup parent) {
        return new LoadingView(parent.getContext());
    }

    /**
     * 创建“没有更多”提示视图，默认NoMoreView
     * @param parent ViewGroup
     * @return View
     */
    protected View onCreateNoneView(ViewGroup parent) {
        return new NoMoreView(parent.getContext());
    }

    /**
     * 当可以加载更多时，加载控件被绑定后的逻辑
     */
    protected void doLoading() {
        // The flag is set even without a listener, so a listener set later is not called until
        // setCanLoading runs.
        if (loadingListener != null && !loading) {
            loadingListener.onLoadMore();
        }
        loading = true;
    }

    public void setCanLoading(boolean canLoading) {
        this.canLoading = canLoading;
        // Resetting loading lets the next bind of the loading row request another page;
        // notifyDataSetChanged refreshes the footer row.
        this.loading = false;
        notifyDataSetChanged();
    }

    public void setLoadingListener(@Nullable OnLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setCanShowNone(boolean canShowNone) {
        this.canShowNone = canShowNone;
        notifyDataSetChanged();
    }

    public void setHeadView(@Nullable View headView) {
        this.headView = headView;
    }

    /**
     * 当前Adapter是否可以加载更多
     * @return 逻辑值
     */
    public boolean canLoadMore() {
        return canLoading;
    }
}
