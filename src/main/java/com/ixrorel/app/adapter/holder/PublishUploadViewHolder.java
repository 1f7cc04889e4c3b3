/*
 * Shows a work's cover in the uploading layout. Unlike the error holder, it registers no click
 * listener of its own, so rows built from it report no taps.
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

public class PublishUploadViewHolder extends PublishBaseViewHolder {


    private ImageView coverIv;

    public PublishUploadViewHolder(@NonNull ViewGroup parent, RequestOptions options, ViewHolderCallback callback) {
        super(View.inflate(parent.getContext(), R.layout.item_user_creak_upload, null), options, callback);
        initView();
    }

    private void initView() {
        coverIv = itemView.findViewById(R.id.cover_iv);
    }

    @Override
    public void onBindItemViewHolder(PublishBean bean, int certifiedStatus) {
        // A null bean, or a bean without a photo bean, starts no Glide load and leaves the cover
        // view as it was.
        if (bean == null) {
            return;
        }
        if (bean.getPhotoBean() != null) {
            Glide.with(coverIv).load(bean.getPhotoBean().getUrl()).apply(options).into(coverIv);
        }
    }
}
