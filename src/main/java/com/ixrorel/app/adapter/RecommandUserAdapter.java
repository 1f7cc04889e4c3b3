/*
 * Binds recommended UserBean rows with a stroked circular avatar, the nickname, a follower count,
 * a work count, and a check image that reflects the follow relation. Taps on the avatar and on the
 * whole row go to onItemClick with the tapped view, so the handler can tell an avatar tap from a
 * row tap.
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
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.util.NumberUtil;
import com.ixrorel.basic.glide.CircleStrokeTransform;

public class RecommandUserAdapter extends BaseAdapter<UserBean, RecommandUserAdapter.RecommandHolder> {
    /**
     * Same Glide avatar options as the other user lists, with a white circle drawable shown while
     * loading and on failure.
     */
    private RequestOptions options = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new RecommandHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommand_user_item, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(RecommandHolder recommandHolder, int i) {
        UserBean item = getItem(i);
        if (item == null) {
            return;
        }
        Glide.with(recommandHolder.ivAvatar).load(item.getAvatar() == null ? null : item.getAvatar().getS()).apply(
                options
        ).into(recommandHolder.ivAvatar);
        recommandHolder.tvName.setText(item.getNickname());
        // tvFollow shows the follower count and tvFans shows getCreakCount; each is formatted by
        // NumberUtil.format2String and followed by its label text.
        recommandHolder.tvFollow.setText(NumberUtil.format2String(item.getFollowers()) + "粉丝");
        recommandHolder.tvFans.setText(NumberUtil.format2String(item.getCreakCount()) + "作品");

        // Any positive follow relation shows the checked image, and zero or a negative value shows
        // the unchecked one.
        if (item.getFollowRelation() > 0){
            recommandHolder.checkbox.setImageResource(R.drawable.iv_recommand_checked);
        }else {
            recommandHolder.checkbox.setImageResource(R.drawable.iv_recommand_false);
        }
    }


    public class RecommandHolder extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvFollow;
        private TextView tvFans;
        private ImageView checkbox;

        public RecommandHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvFollow = itemView.findViewById(R.id.tv_follow);
            tvFans = itemView.findViewById(R.id.tv_fans);
            checkbox = itemView.findViewById(R.id.checkbox);

            ivAvatar.setOnClickListener(v -> {
                onItemClick(RecommandHolder.this, ivAvatar);
            });

            // The avatar has its own listener, so an avatar tap reports ivAvatar rather than
            // itemView.
            itemView.setOnClickListener(v -> {
                onItemClick(RecommandHolder.this, itemView);
            });
        }
    }
}
