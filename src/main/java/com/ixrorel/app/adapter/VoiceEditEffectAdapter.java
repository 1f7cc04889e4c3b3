/*
 * Shows voice-effect choices as tiles with a cover, a title and a round progress bar. Position 0
 * always shows a fixed local icon instead of a loaded cover. One selected position is tracked, and
 * that tile's title is replaced by a highlighted fixed label. setSelectPosition changes the
 * selection and asks for just the old and new positions to be redrawn. Progress is read from each
 * item as a fraction and shown as a percentage.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.view.RoundProgressbar;
import com.ixrorel.basic.recycler.BasicAdapter;

public class VoiceEditEffectAdapter extends BasicAdapter<VoiceEditEffectBean, VoiceEditEffectAdapter.ViewHolder> {

    /**
     * Index of the highlighted tile; -1 means no tile is selected.
     */
    private int selectPosition = -1;
    /**
     * Covers are circle-cropped, decoded as RGB_565, cached on disk in all forms and requested at
     * normal priority, with one black circle drawable for both placeholder and error.
     */
    private RequestOptions options = new RequestOptions().circleCrop().
            format(DecodeFormat.PREFER_RGB_565).
            diskCacheStrategy(DiskCacheStrategy.ALL).
            placeholder(R.drawable.default_image_black_circle).
            error(R.drawable.default_image_black_circle).
            priority(Priority.NORMAL);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_voice_edit_effect, null));
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        VoiceEditEffectBean item = getItem(position);
        if(item==null){
            return;
        }
        // Position 0 ignores the item's cover and always shows the fixed icon.
        if(position==0){
            holder.imageView.setImageResource(R.drawable.icon_effect_storeroom);
        }else {
            Glide.with(holder.imageView).load(item.getCover()).apply(options).into(holder.imageView);
        }

        // Both branches reset the background, colour and text, so a recycled tile never keeps the
        // highlight of its previous position.
        if (selectPosition == position) {
            holder.titleTv.setBackgroundResource(R.drawable.btn_shape_yellow_r13);
            holder.titleTv.setTextColor(holder.titleTv.getContext().getResources().getColor(R.color.color_101010));
            holder.titleTv.setText("使用");
        } else {
            holder.titleTv.setBackground(null);
            holder.titleTv.setTextColor(holder.titleTv.getContext().getResources().getColor(R.color.color_white_50));
            holder.titleTv.setText(item.getTitle());
        }

        // The bar shows only for values other than 0 and 1.0, so both the start and the end states
        // hide it. Example: 0.375 becomes 37, because the cast truncates.
        if(item.getProgress()!=0&&item.getProgress()!=1.0){
            // Checking visibility first avoids setting a state the bar already has.
            if(holder.progressbar.getVisibility()!=View.VISIBLE){
                holder.progressbar.setVisibility(View.VISIBLE);
            }
            //转换为百分数
            int progress = (int) (item.getProgress()*100);
            holder.progressbar.setMax(100);
            holder.progressbar.setProgress(progress);
        }else {
            if(holder.progressbar.getVisibility()==View.VISIBLE){
                // INVISIBLE rather than GONE keeps the bar's space, so the tile layout does not
                // shift when progress appears.
                holder.progressbar.setVisibility(View.INVISIBLE);
            }
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RoundProgressbar progressbar;
        private TextView titleTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.cover_iv);
            progressbar = itemView.findViewById(R.id.round_progressbar);
            titleTv = itemView.findViewById(R.id.title_tv);

            // The row and the title both report through onItemClick with their own view, so the
            // handler can tell a tile tap from a tap on its title.
            itemView.setOnClickListener((view) -> onItemClick(this, view));
            titleTv.setOnClickListener((view) -> onItemClick(this, view));
        }
    }

    /**
     * Returns early on the same position, so reselecting causes no redraw. Otherwise both the old
     * and the new index are notified. Example: moving from 2 to 5 redraws rows 2 and 5 only.
     */
    public void setSelectPosition(int position) {
        if (selectPosition == position) {
            return;
        }
        int previousPosition = selectPosition;
        selectPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectPosition);
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
