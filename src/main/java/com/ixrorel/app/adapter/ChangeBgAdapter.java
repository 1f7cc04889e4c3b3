/*
 * Lists background covers as a grid of thumbnails, with a tag drawn over the selected one. Cover
 * loading can be paused and resumed from outside through setScrollIdle, which works through the
 * request manager captured when holders are created. Taps on a whole cell go to the base adapter's
 * item click callback. A loading view of fixed width is supplied for the base adapter's loading
 * row.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.ChangeBgBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.basic.utils.UIUtils;

public class ChangeBgAdapter extends BaseAdapter<ChangeBgBean, ChangeBgAdapter.ViewHolder> {

    /**
     * centerCrop fills the cell and trims overflow; the same black placeholder covers both loading
     * and failure.
     */
    private RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.default_image_black)
            .error(R.drawable.default_image_black);

    /**
     * The covers' requests, paused while the list scrolls (setScrollIdle).
     */
    private RequestManager requestManager;

    public ChangeBgAdapter() {
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Assigned on every holder creation, so it stays null until the first row is created, and
        // the last parent seen wins.
        requestManager = Glide.with(parent);
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_change_bg_itme, parent, false)
        );
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        ChangeBgBean bgBean = getItem(position);

        if (bgBean == null) {
            return;
        }

        // 选中标签
        holder.mImageViewTag.setVisibility(bgBean.ismIsSelcet() ? View.VISIBLE : View.INVISIBLE);

        Glide.with(holder.mImageView)
                .load(bgBean.getCoverBean().getS())
                .apply(options)
                .into(holder.mImageView);
    }

    /**
     * Covers load only while the list stands still: scrolling pauses their requests, idling resumes them.
     */
    public void setScrollIdle(boolean idle) {
        // Calls made before any holder exists are ignored instead of throwing.
        if (requestManager == null) {
            return;
        }
        if (idle) {
            requestManager.resumeRequests();
        } else {
            requestManager.pauseRequests();
        }
    }

    @Override
    protected View onCreateLoadingView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_cover_loading, parent, false);
        // A fixed width of 97dp keeps the loading cell the size of a cover cell in a horizontal
        // list; its height follows its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                (int) UIUtils.dip2px(parent.getContext(), 97), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewTag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_bg);
            mImageViewTag = itemView.findViewById(R.id.iv_tag);
            itemView.setOnClickListener(v -> {
                onItemClick(this, itemView);
            });
        }
    }
}
