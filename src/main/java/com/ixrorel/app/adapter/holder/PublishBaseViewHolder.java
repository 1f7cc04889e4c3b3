/*
 * Base for RecyclerView holders of published works. Each subclass inflates its own layout, and the
 * adapter then calls onBindItemViewHolder for each item. Taps are reported through the shared
 * ViewHolderCallback.
 */
package com.ixrorel.app.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.bean.record.PublishBean;

public abstract class PublishBaseViewHolder extends RecyclerView.ViewHolder {

    protected RequestOptions options;
    /**
     * Package-private so subclasses in this package can reach it. It may be null, so subclasses
     * null-check it before calling.
     */
    ViewHolderCallback callBack;

    PublishBaseViewHolder(@NonNull View itemView, RequestOptions options, ViewHolderCallback callback) {
        super(itemView);
        this.options = options;
        this.callBack = callback;
    }

    /**
     *
     * @param bean 作品信息
     */
    public abstract void onBindItemViewHolder(PublishBean bean, int certifiedStatus);


    public interface ViewHolderCallback {

        /**
         * item 点击事件回调
         */
        void onItemClickCallback(PublishBean bean);
    }
}
