/*
 * Lists CreakSortBean categories as items, each with a rounded, fixed-size cover and a name, and
 * marks one position as selected. The selected item shows its stroke image and plays its Lottie
 * animation, while the others hide and cancel theirs. setSelectPosition moves the mark and rebinds
 * only the old and new items. Clicks on an item go to the base adapter's onItemClick.
 */
package com.ixrorel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.basic.recycler.BasicAdapter;
import com.ixrorel.basic.utils.UIUtils;

public class IndexSortAdapter extends BasicAdapter<CreakSortBean, IndexSortAdapter.ViewHolder> {

    /**
     * Built once and shared by every bind, so each cover load uses the same Glide settings.
     */
    private RequestOptions options;

    public IndexSortAdapter(Context context) {
        // Covers are decoded as a 58 dp square with 10 dp rounded corners; RGB_565 takes 2 bytes
        // per pixel instead of 4 but drops transparency.
        int coverSize = (int) UIUtils.dip2px(context, 58);
        options = RequestOptions.bitmapTransform(new RoundedCorners((int) UIUtils.dip2px(context, 10)))
                .override(coverSize, coverSize)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_black_r10)
                .error(R.drawable.default_image_black_r10)
                .priority(Priority.NORMAL);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = View.inflate(parent.getContext(), R.layout.item_index_sort, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {

        CreakSortBean sortBean = getItem(position);
        if (null == sortBean) {
            return;
        }
        // Every bind works out selection again from selectPosition, because a recycled holder may
        // still show the state of a previous item.
        boolean isSelected = position == selectPosition;
        holder.nameTv.setText(sortBean.getName());
        holder.nameTv.setSelected(isSelected);
        Glide.with(holder.coverIv)
                .load(sortBean.getCover())
                .apply(options)
                .into(holder.coverIv);
        holder.strokeIv.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.lottieAnimation.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        // Cancelling on unselected items stops an animation that a recycled holder may still be
        // playing.
        if (isSelected) {
            holder.lottieAnimation.playAnimation();
        } else {
            holder.lottieAnimation.cancelAnimation();
        }
    }

    /**
     * Starts at 0, so the first item shows as selected until setSelectPosition is called.
     */
    private int selectPosition;

    public void setSelectPosition(int position) {
        int oldPosition = selectPosition;
        selectPosition = position;
        // The old item is notified too so it loses its highlight; choosing 3 after 1 rebinds only
        // positions 1 and 3.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverIv;
        private ImageView strokeIv;
        private LottieAnimationView lottieAnimation;

        private TextView nameTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.cover_iv);
            strokeIv = itemView.findViewById(R.id.stroke_iv);
            lottieAnimation = itemView.findViewById(R.id.lottie_animation);
            nameTv = itemView.findViewById(R.id.title_tv);

            itemView.setOnClickListener(v -> onItemClick(this, v));
        }
    }

}
