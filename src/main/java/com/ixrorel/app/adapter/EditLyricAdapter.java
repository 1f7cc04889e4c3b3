/*
 * Shows lyric lines for editing, tracking two row states: the selected row, which shows an edit
 * button, and the row that matches the current playback time. setSelectedPosition toggles a row's
 * selection, and setPlayPosition maps a playback time onto a row and refreshes only the two
 * affected rows. Both fields start at 0, so the first row begins selected and playing.
 */
package com.ixrorel.app.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.basic.recycler.BasicAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 歌词编辑
 */
public class EditLyricAdapter extends BasicAdapter<LyricBean, EditLyricAdapter.ViewHolder> {

    /**
     * Index of the selected row, or -1 when none; the default 0 selects the first row before any
     * call.
     */
    private int selectedPosition;
    private int playPosition;
    /**
     * Time of the last accepted setPlayPosition call, used to drop calls less than 100 ms apart.
     */
    private long lastTime;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_lyric_edit, null);
        // View.inflate with a null parent drops the layout root's params, so full width and
        // wrapped height are set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        LyricBean bean = getItem(position);
        boolean selected = position == selectedPosition;
        holder.titleTv.setText(bean.getText());
        holder.titleTv.setSelected(selected);
        holder.lyricEditBtn.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Selection wins over playback: a row that is both selected and playing shows the selected
        // background.
        if (selected) {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_lyric_edit_selected);
        } else if (position == playPosition) {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_lyric_edit_playing);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_lyric_edit_n);
        }
    }

    public void setSelectedPosition(int position) {
        // Choosing the row that is already selected clears the selection, so a second tap
        // deselects.
        if (selectedPosition == position) {
            int before = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(before);
        } else {
            int before = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(before);
            notifyItemChanged(position);
        }
    }

    /**
     * 当前播放坐标
     */
    @SuppressLint("CheckResult")
    public int setPlayPosition(int position) {
        // Returns -1 for an empty list, for a call within 100 ms of the last accepted one, or when
        // the row has not changed; otherwise it returns the new row index.
        if (size() == 0) {
            return -1;
        }
        long now = System.currentTimeMillis();
        if (now - lastTime < 100) {
            return -1;
        }
        lastTime = now;
        int index = 0;
        // Row 0 matches when the time is before its end; row i matches when the time is after the
        // previous row's start and before row i's end. With rows 0–2000 and 2000–5000, time 1500
        // picks row 0, 3000 picks row 1, and 6000 matches neither, so the loop ends on the last
        // row.
        for (int i = 0; i < size(); i++) {
            if (i == 0 && position < getItem(i).getEnd()) {
                index = i;
                break;
            } else if (i > 0 && position > getItem(i - 1).getStart() && position < getItem(i).getEnd()) {
                index = i;
                break;
            } else {
                index = i;
            }
        }
        if (playPosition == index) {
            return -1;
        }
        int before = playPosition;
        playPosition = index;
        // Notifications go through the main thread scheduler, so this method can be called from a
        // playback thread while the adapter is updated on the UI thread.
        Observable.just(before)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyItemChanged);
        Observable.just(index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyItemChanged);
        return playPosition;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private ImageView lyricEditBtn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            lyricEditBtn = itemView.findViewById(R.id.btn_lyric_edit);
            itemView.setOnClickListener(v -> onItemClick(this, v));
            // The row and its edit button both report through onItemClick with the clicked view,
            // so the listener tells them apart by the view.
            lyricEditBtn.setOnClickListener(v -> onItemClick(this, v));
        }
    }
}
