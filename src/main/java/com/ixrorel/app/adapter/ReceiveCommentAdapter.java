/*
 * Binds received-comment MessageDetailBean rows: the author's avatar and nickname, the title
 * joined with the formatted creation time, a cover image, the comment text, and a voice section
 * that appears only when the content has an audio URL. The item, author and content must all be
 * present, or the row is left unbound. Taps on the avatar, the comment body and the cover are
 * forwarded to onItemClick with the tapped view, so one handler serves all three targets.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ReceiveCommentAdapter extends BaseAdapter<MessageDetailBean, ReceiveCommentAdapter.ReceiveHolder> {
    /**
     * Shared avatar options: RGB_565 decoding, a stroked circle, full disk cache, and a white
     * circle drawable for both placeholder and error.
     */
    private RequestOptions options = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new ReceiveHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_receive_comment_item, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(ReceiveHolder receiveHolder, int i) {
        MessageDetailBean item = getItem(i);
        // A null item leaves author and content null, so the check below skips the row.
        UserBean author = item == null ? null : item.getAuthor();
        MessageDetailBean.Content content = item == null ? null : item.getContent();
        if (item == null || author == null || content == null) {
            return;
        }
        // A null avatar loads a null model, so Glide falls back to the error drawable.
        Glide.with(receiveHolder.ivAvatar).load(author.getAvatar() == null ? null : author.getAvatar().getS()).apply(
                options
        ).into(receiveHolder.ivAvatar);
        receiveHolder.tvName.setText(author.getNickname());
        // Title and time share one TextView, separated by a single space; createTime is passed
        // through Long.valueOf first.
        receiveHolder.tvTypeTime.setText(item.getTitle() + " " + TimeUtil.getNewDate(Long.valueOf(item.getCreateTime())));
        // Loaded without the shared options, and content.getCover() must be non-null.
        Glide.with(receiveHolder.ivBg).load(content.getCover().getS()).into(receiveHolder.ivBg);
        receiveHolder.contentTv.setText(content.getText());
        // An empty or null audio URL hides the voice section with GONE, so it takes no space.
        // Otherwise the button shows pause while item.isPlayer() is true and play when it is
        // false. The icon is set on every bind, so recycled rows do not keep an old icon.
        if (!TextUtils.isEmpty(content.getAudioUrl())) {
            receiveHolder.layoutWave.setVisibility(View.VISIBLE);
            if (item.isPlayer()){
                receiveHolder.btnPlay.setImageResource(R.drawable.btn_comment_pause);
            }else {
                receiveHolder.btnPlay.setImageResource(R.drawable.btn_comment_play);
            }
        } else {
            receiveHolder.layoutWave.setVisibility(View.GONE);
        }
    }

    public class ReceiveHolder extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvDuring;
        private TextView tvTypeTime;
        private ImageView ivBg;
        private TextView contentTv;
        private ImageView voiceWaveView;
        private ImageView btnPlay;
        private View commentView;
        private View layoutWave;

        public ReceiveHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.user_avatar_iv);
            tvName = itemView.findViewById(R.id.name_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            voiceWaveView = itemView.findViewById(R.id.voice_wave_view);
            tvDuring = itemView.findViewById(R.id.tv_voice_time);
            btnPlay = itemView.findViewById(R.id.btn_play);
            tvTypeTime = itemView.findViewById(R.id.tv_type_time);
            ivBg = itemView.findViewById(R.id.iv_bg);
            layoutWave = itemView.findViewById(R.id.layout_voice);
            // commentView is the layout with id constraintLayout; tapping it reports the comment
            // body.
            commentView = itemView.findViewById(R.id.constraintLayout);

            ivAvatar.setOnClickListener(v -> {
                onItemClick(ReceiveHolder.this, ivAvatar);
            });

            commentView.setOnClickListener(v -> {
                onItemClick(ReceiveHolder.this, commentView);
            });

            ivBg.setOnClickListener(v -> {
                onItemClick(ReceiveHolder.this, ivBg);
            });
        }
    }
}
