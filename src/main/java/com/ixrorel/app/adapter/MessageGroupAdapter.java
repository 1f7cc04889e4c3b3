package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.MessageGroupBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.basic.utils.TimeUtil;

/**
 * Message group list: icon, title, unread badge, time and preview of the first message.
 */
public class MessageGroupAdapter extends BaseAdapter<MessageGroupBean, MessageGroupAdapter.MessageGroupHolder> {

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MessageGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_item, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(MessageGroupHolder holder, int position) {
        MessageGroupBean messageGroupBean = getItem(position);
        if (messageGroupBean == null) {
            return;
        }
        holder.tvMessageTitle.setText(messageGroupBean.getMsgName());
        Glide.with(holder.ivMessageIcon).load(messageGroupBean.getCover()).into(holder.ivMessageIcon);
        // 未读
        if (messageGroupBean.getNoReadNum() > 0) {
            holder.tvMessageNumber.setText(messageGroupBean.getNoReadNum() + "");
            holder.tvMessageNumber.setVisibility(View.VISIBLE);
        } else {
            holder.tvMessageNumber.setVisibility(View.GONE);
        }
        // Time is set only when it is positive; otherwise the recycled view keeps its earlier
        // text.
        if (messageGroupBean.getFirstMessage() != null && messageGroupBean.getFirstMessage().getCreateTime() > 0) {
            holder.tvMessageTime.setText(TimeUtil.getNewDate(messageGroupBean.getFirstMessage().getCreateTime()));
        }
        if (messageGroupBean.getFirstMessage() != null && messageGroupBean.getFirstMessage().getContent() != null) {
            // Type 1 groups show only the title; other types prefix the author's nickname.
            if (messageGroupBean.getFirstMessage().getAuthor() != null && messageGroupBean.getMsgType() != 1) {
                String noteName = messageGroupBean.getFirstMessage().getAuthor().getNickname();
                // Nicknames over 10 chars keep 9 plus "...", so a 12-char name becomes 12 visible
                // chars.
                if (noteName.length() > 10) {
                    noteName = noteName.substring(0, 9) + "...";
                }
                holder.tvMessageContent.setText(noteName + messageGroupBean.getFirstMessage().getTitle());
            } else {
                holder.tvMessageContent.setText(messageGroupBean.getFirstMessage().getTitle());
            }
        }
    }

    public class MessageGroupHolder extends RecyclerView.ViewHolder {

        private ImageView ivMessageIcon;
        private TextView tvMessageTitle, tvMessageContent, tvMessageTime, tvMessageNumber;

        public MessageGroupHolder(@NonNull View itemView) {
            super(itemView);
            ivMessageIcon = itemView.findViewById(R.id.iv_message_icon);
            tvMessageTitle = itemView.findViewById(R.id.tv_message_title);
            tvMessageContent = itemView.findViewById(R.id.tv_message_content);
            tvMessageTime = itemView.findViewById(R.id.tv_message_time);
            tvMessageNumber = itemView.findViewById(R.id.tv_message_number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(MessageGroupHolder.this, itemView);
                }
            });
        }
    }
}
