/*
 * Shows a work's cover in the upload-error layout and reports taps on the whole row. The click
 * listener is set once in the constructor and forwards whichever bean the latest bind stored.
 */
package com.ixrorel.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.PublishBean;

public class PublishErrorViewHolder extends PublishBaseViewHolder {

    private ImageView coverIv;

    /**
     * Replaced on every non-null bind. Until the first one it is null, and a tap then passes null
     * to the callback.
     */
    private PublishBean publishBean;

    public PublishErrorViewHolder(@NonNull ViewGroup parent, RequestOptions options, ViewHolderCallback callback) {
        super(View.inflate(parent.getContext(), R.layout.item_user_creak_upload_error, null), options, callback);
        initView();
        initListener();
    }

    private void initView() {
        coverIv = itemView.findViewById(R.id.cover_iv);
    }

    private void initListener() {
        itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onItemClickCallback(publishBean);
            }
        });
    }

    @Override
    public void onBindItemViewHolder(PublishBean bean, int certifiedStatus) {
        if (bean == null) {
            return;
        }
        this.publishBean = bean;
        if (bean.getPhotoBean() != null) {
            // With no photo bean no Glide load starts, so the cover view keeps whatever it showed
            // before.
            Glide.with(coverIv).load(bean.getPhotoBean().getUrl()).apply(options).into(coverIv);
        }
    }
}
