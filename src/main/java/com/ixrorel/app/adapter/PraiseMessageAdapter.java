/*
 * Binds MessageDetailBean rows: the author's circular avatar, nickname and formatted creation
 * time, then the message title and the content cover. Binding stops at the first missing piece
 * (item, author or content) and leaves the remaining views as the recycled holder last showed
 * them. Avatar and cover taps are both forwarded to onItemClick with the tapped view.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

public class PraiseMessageAdapter extends BaseAdapter<MessageDetailBean, PraiseMessageAdapter.FansFollowHolder> {


    /**
     * Same avatar options as the user lists: RGB_565 decoding, a stroked circle, full disk cache,
     * and a white circle placeholder and error image.
     */
    private RequestOptions options = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new FansFollowHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_praise_message_item, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(FansFollowHolder fansFollowHolder, int i) {
        MessageDetailBean item = getItem(i);
        if (item == null) {
            return;
        }
        // getItem(i) returns the same bean as item, so this is its author; without an author
        // nothing is drawn for the row.
        UserBean itemAuthor = getItem(i).getAuthor();
        if (itemAuthor == null){
            return;
        }

        Glide.with(fansFollowHolder.ivAvatar).load(itemAuthor.getAvatar() == null ? null : itemAuthor.getAvatar().getS()).apply(
                options
        ).into(fansFollowHolder.ivAvatar);
        fansFollowHolder.tvName.setText(itemAuthor.getNickname());
        // createTime goes through Long.valueOf before TimeUtil.getNewDate formats it.
        fansFollowHolder.tvTime.setText(TimeUtil.getNewDate(Long.valueOf(item.getCreateTime())));

        // A null content returns after the avatar, name and time are set, so only the title and
        // cover are skipped.
        MessageDetailBean.Content content = item.getContent();
        if (content == null) {
            return;
        }
        fansFollowHolder.tvTip.setText(item.getTitle());

        // The cover is loaded without the shared options, so it keeps Glide's defaults, and
        // content.getCover() must be non-null here.
        Glide.with(fansFollowHolder.imageViewCover).load(content.getCover().getS()).into(fansFollowHolder.imageViewCover);
    }


    public class FansFollowHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvTip;
        private TextView tvTime;
        private ImageView imageViewCover;

        public FansFollowHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTip = itemView.findViewById(R.id.tips);
            imageViewCover = itemView.findViewById(R.id.iv_cover);

            ivAvatar.setOnClickListener(v -> {
                onItemClick(FansFollowHolder.this, v);
            });
            imageViewCover.setOnClickListener(v -> {
                onItemClick(FansFollowHolder.this, v);
            });

        }
    }
}
