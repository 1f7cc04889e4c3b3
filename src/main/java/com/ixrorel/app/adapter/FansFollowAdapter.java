/*
 * Shows fan and follow messages, each with the author's avatar, nickname, message time and a
 * follow button. Binding reads the message bean for the time and its author for everything else,
 * and picks the button's text and background from the author's follow relation code. Taps on the
 * avatar and on the follow button both go to the base adapter's item click callback with the
 * tapped view.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.basic.glide.CircleStrokeTransform;
import com.ixrorel.basic.utils.TimeUtil;

public class FansFollowAdapter extends BaseAdapter<MessageDetailBean, FansFollowAdapter.FansFollowHolder> {

    /**
     * The transform draws a 1-unit stroke in white at about 39% opacity (alpha 100 of 255) around
     * each circular avatar.
     */
    private RequestOptions options = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1f))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FansFollowHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.layout_fans_message_item, parent, false)
        );
    }

    @Override
    protected void onBindItemViewHolder(FansFollowHolder holder, int position) {
        MessageDetailBean data = getItem(position);
        // Returns early when either the message or its author is null, leaving the recycled row's
        // previous contents on screen.
        if (data == null) {
            return;
        }

        UserBean bean = getItem(position).getAuthor();

        if (bean == null) {
            return;
        }

        Glide.with(holder.ivAvatar)
                .load(bean.getAvatar() == null ? null : bean.getAvatar().getS())
                .apply(options)
                .into(holder.ivAvatar);

        holder.tvName.setText(bean.getNickname());
        // createTime is parsed as a long; a value that is not a whole number throws
        // NumberFormatException here.
        holder.tvTime.setText(TimeUtil.getNewDate(Long.valueOf(data.getCreateTime())));

        // 关注状态
        if (bean.getFollowRelation() == 0 || bean.getFollowRelation() == 2) {
            holder.btnFollow.setText("关注");
            holder.btnFollow.setBackground(
                    holder
                            .btnFollow
                            .getResources()
                            .getDrawable(R.drawable.selector_follow_yellow));
        } else if (bean.getFollowRelation() == 1) {
            holder.btnFollow.setText("已关注");
            holder.btnFollow.setBackground(
                    holder
                            .btnFollow
                            .getResources()
                            .getDrawable(R.drawable.selector_follow_black));
        } else {
            holder.btnFollow.setText("互相关注");
            holder.btnFollow.setBackground(
                    holder
                            .btnFollow
                            .getResources()
                            .getDrawable(R.drawable.selector_follow_black));
        }

    }


    public class FansFollowHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvTime;
        private Button btnFollow;

        public FansFollowHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            btnFollow = itemView.findViewById(R.id.btn_follow);
            // Both listeners pass the tapped view, so the click listener tells an avatar tap from
            // a follow tap by the view's id.
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(FansFollowHolder.this, v);
                }
            });
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(FansFollowHolder.this, v);
                }
            });
        }
    }
}
