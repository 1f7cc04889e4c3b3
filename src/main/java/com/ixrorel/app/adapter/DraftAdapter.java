/*
 * Binds DraftItem rows to a cover image, a duration label and, in edit mode, a selection marker,
 * and sends row clicks to BaseAdapter's item click handling. editMode is only read at bind time,
 * and setEditMode does not refresh rows, so the caller has to notify the adapter for the marker to
 * appear or disappear.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.DraftItem;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.basic.utils.TimeUtil;

/**
 * 草稿列表：封面、时长；编辑模式下显示选中标记
 */
public class DraftAdapter extends BaseAdapter<DraftItem, DraftAdapter.ViewHolder> {

    /**
     * One options object is shared by all rows: center crop, with the same drawable while loading
     * and on error.
     */
    private final RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.default_image_black)
            .error(R.drawable.default_image_black);

    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draft, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(@NonNull ViewHolder holder, int position) {
        DraftItem item = getItem(position);
        // Rows without an item or config are skipped entirely.
        if (item == null || item.getConfig() == null) {
            return;
        }
        Glide.with(holder.coverView)
                .load(item.getConfig().getPhotoUrl())
                .apply(options)
                .into(holder.coverView);
        // The config duration is in milliseconds and is truncated to seconds, so 65000 shows as 65
        // s.
        holder.durationView.setText(TimeUtil.formatDuration(item.getConfig().getDuration() / 1000));
        // Outside edit mode the marker is GONE, so it takes no space; its selected state still
        // follows the item.
        holder.selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectView.setSelected(item.isSelected());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView durationView;
        View selectView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            durationView = itemView.findViewById(R.id.tv_duration);
            selectView = itemView.findViewById(R.id.iv_select);
            // The click goes through the holder, so BaseAdapter resolves the position when the tap
            // happens, not when the row was bound.
            itemView.setOnClickListener(v -> onItemClick(this, itemView));
        }
    }
}
