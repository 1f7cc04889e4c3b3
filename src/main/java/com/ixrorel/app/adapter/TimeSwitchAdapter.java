/*
 * Renders the timer-off options as rows with a title, an optional minutes label and a check mark
 * for the selected entry. Type -1 is shown as off, type 2 as custom with its minutes once set, and
 * any other type as a preset minute count.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.TimeSwitchBean;
import com.ixrorel.app.library.BaseAdapter;

/**
 * 定时关闭选项列表：不开启、预设分钟数、自定义
 */
public class TimeSwitchAdapter extends BaseAdapter<TimeSwitchBean, TimeSwitchAdapter.ViewHolder> {

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_switch, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(@NonNull ViewHolder holder, int position) {
        TimeSwitchBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // The type chooses the layout: -1 and presets use only the title, and type 2 puts its
        // value in the separate minutes label.
        switch (bean.getType()) {
            case -1:
                holder.titleView.setText("不开启");
                holder.minutesView.setText("");
                break;
            case 2:
                holder.titleView.setText("自定义");
                // 自定义时长只在设置后显示
                holder.minutesView.setText(bean.getMinutes() > 0 ? bean.getMinutes() + "分钟" : "");
                break;
            default:
                // Preset rows put their minutes in the title, so 30 becomes "30分钟" with the
                // minutes label cleared.
                holder.titleView.setText(bean.getMinutes() + "分钟");
                holder.minutesView.setText("");
                break;
        }
        // INVISIBLE keeps the check mark's space, so titles stay aligned whether a row is selected
        // or not.
        holder.checkView.setVisibility(bean.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView minutesView;
        ImageView checkView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            minutesView = itemView.findViewById(R.id.tv_minutes);
            checkView = itemView.findViewById(R.id.iv_check);
            // Clicks go to BaseAdapter through the holder, which decides how selection changes.
            itemView.setOnClickListener(v -> onItemClick(this, itemView));
        }
    }
}
