/*
 * Reuses the upload holder's layout and cover binding unchanged, so these rows look and bind
 * exactly like uploading ones.
 */
package com.ixrorel.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;

public class PublishWaitViewHolder extends PublishUploadViewHolder {

    public PublishWaitViewHolder(@NonNull ViewGroup parent, RequestOptions options, ViewHolderCallback callback) {
        super(parent, options, callback);
    }

}
