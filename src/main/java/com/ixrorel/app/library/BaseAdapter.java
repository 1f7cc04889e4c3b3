package com.ixrorel.app.library;

import android.support.v7.widget.RecyclerView;

import com.ixrorel.basic.recycler.BasicAdapter;

/**
 * 应用内列表 Adapter 基类：加载更多、无更多内容、头部控件见 BasicAdapter
 *
 * @param <M>  数据类型
 * @param <VH> ViewHolder
 */
public abstract class BaseAdapter<M, VH extends RecyclerView.ViewHolder> extends BasicAdapter<M, VH> {
}
