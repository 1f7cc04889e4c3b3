/*
 * Renders one row of a message list: an icon and title fixed from XML attributes, plus an unread
 * badge, a time and a preview line filled from a MessageGroupBean. The bound bean is kept so that
 * callers can later read its type and unread count. readMessage clears the badge and zeroes the
 * count on that same bean object.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.MessageGroupBean;
import com.ixrorel.basic.utils.TimeUtil;

public class MessageActivityItemView extends ConstraintLayout {

    private ImageView ivMessageIcon;
    private TextView tvMessageTitle, tvMessageContent, tvMessageTime, tvMessageNumber;
    private Drawable defaultDrawabl;
    private String defaultTitle;
    private MessageGroupBean messageGroupBean;

    /**
     * Built from code, no attributes are read, so the default icon and title passed to the views
     * are null.
     */
    public MessageActivityItemView(Context context) {
        super(context);
        init();
    }

    public MessageActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageActivityItemView);
        // Index 0 of the styleable array is the default icon and index 1 the default title; both
        // are applied once in initView.
        defaultDrawabl = typedArray.getDrawable(0);
        defaultTitle = typedArray.getString(1);
        typedArray.recycle();
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_message_item, this);
        initView();
    }

    private void initView() {

        ivMessageIcon = findViewById(R.id.iv_message_icon);
        tvMessageTitle = findViewById(R.id.tv_message_title);
        tvMessageContent = findViewById(R.id.tv_message_content);
        tvMessageTime = findViewById(R.id.tv_message_time);
        tvMessageNumber = findViewById(R.id.tv_message_number);
        ivMessageIcon.setImageDrawable(defaultDrawabl);
        tvMessageTitle.setText(defaultTitle);
    }

    public void setMessageGroupBean(MessageGroupBean messageGroupBean) {
        this.messageGroupBean = messageGroupBean;
        // The badge shows the raw count and is hidden when the count is 0 or below.
        if (messageGroupBean.getNoReadNum() > 0) {
            tvMessageNumber.setText("" + messageGroupBean.getNoReadNum());
            tvMessageNumber.setVisibility(VISIBLE);
        } else {
            tvMessageNumber.setVisibility(GONE);
        }
        // A missing first message or a non-positive time leaves the time view unchanged.
        if (messageGroupBean.getFirstMessage() != null && messageGroupBean.getFirstMessage().getCreateTime() > 0) {
            tvMessageTime.setText(TimeUtil.getNewDate(messageGroupBean.getFirstMessage().getCreateTime()));
        }
        if (messageGroupBean.getFirstMessage() != null && messageGroupBean.getFirstMessage().getContent() != null) {
            // Type 1 shows only the title; other types prefix it with the author's nickname when
            // an author is present. The preview is set only when the first message's content is
            // non-null, but the text shown is its title.
            if (messageGroupBean.getFirstMessage().getAuthor() != null && messageGroupBean.getMsgType()!=1) {
                String nickname = messageGroupBean.getFirstMessage().getAuthor().getNickname();
                // Names longer than 10 characters are cut to 9 plus "...", so a 12-character name
                // becomes 9 characters followed by the ellipsis.
                if(nickname.length() > 10){
                    nickname = nickname.substring(0,9) + "...";
                }
                tvMessageContent.setText(nickname + messageGroupBean.getFirstMessage().getTitle());
            } else {
                tvMessageContent.setText(messageGroupBean.getFirstMessage().getTitle());
            }
        }
    }

    /**
     * Returns -1 until a bean has been bound.
     */
    public int getMessageType() {
        if (messageGroupBean != null) {
            return messageGroupBean.getMsgType();
        }
        return -1;
    }

    public void readMessage() {
        if (messageGroupBean == null) {
            return;
        }
        // Writes 0 to the bound bean, so any other holder of the same bean object sees the message
        // group as read.
        messageGroupBean.setNoReadNum(0);
        tvMessageNumber.setVisibility(GONE);
    }

    public int getNoReadNum() {
        if (messageGroupBean != null) {
            return messageGroupBean.getNoReadNum();
        }
        return 0;
    }
}
