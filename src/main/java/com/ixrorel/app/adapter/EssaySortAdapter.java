/*
 * Shows essay categories as rows with a circular cover and a name. Covers go through one shared
 * set of Glide options, and taps on a whole row go to the base adapter's item click callback.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.basic.recycler.BasicAdapter;

/**
 * 随笔分类
 */
public class EssaySortAdapter extends BasicAdapter<EssaySortBean, EssaySortAdapter.ViewHolder> {

    /**
     * circleCrop cuts each cover into a circle, and the circular placeholder matches that shape
     * while loading and on failure; RGB_565 halves memory per pixel.
     */
    private RequestOptions options = new RequestOptions()
            .circleCrop()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_black_circle)
            .error(R.drawable.default_image_black_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_sort_essay, null);
        // With a null parent in View.inflate the root's XML params are lost, so full width and
        // wrapped height are set here instead.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        EssaySortBean bean = getItem(position);
        // A null item leaves the recycled row showing its previous cover and name.
        if (bean == null) {
            return;
        }
        Glide.with(holder.imageView)
                .load(bean.getCover())
                .apply(options)
                .into(holder.imageView);
        // The name is set only after the cover request starts; both come from the same bean.
        holder.titleTv.setText(bean.getName());
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cover_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            // The whole row is the click target, and the holder lets the listener find the item's
            // position.
            itemView.setOnClickListener(v -> onItemClick(this, v));
        }
    }
}
