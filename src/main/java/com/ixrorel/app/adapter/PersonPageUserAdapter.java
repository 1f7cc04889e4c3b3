/*
 * Binds UserBean rows for a user list: a stroked circular avatar loaded with Glide, the nickname,
 * the signature or a fixed default line, and a follow button. The button's label and background
 * depend on the follow relation value. Taps on the follow button and on the avatar both go to the
 * base adapter's onItemClick with the tapped view, so the handler can tell the two apart.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.basic.glide.CircleStrokeTransform;

public class PersonPageUserAdapter extends BaseAdapter<UserBean, PersonPageUserAdapter.PersonPageUserHolder> {

    /**
     * Shared Glide options: RGB_565 decoding, a CircleStrokeTransform built with a translucent
     * white colour and 1, full disk caching, and the same white circle drawable as placeholder and
     * error image.
     */
    private RequestOptions options = new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_image_white_circle)
            .error(R.drawable.default_image_white_circle);

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new PersonPageUserHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_person_user, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(PersonPageUserHolder personPageUserHolder, int i) {
        UserBean item = getItem(i);
        if (item == null) {
            return;
        }
        // A missing avatar passes a null model to Glide, which then shows the error drawable
        // instead of the image the recycled row showed before.
        Glide.with(personPageUserHolder.ivAvatar).load(item.getAvatar() == null ? null : item.getAvatar().getS()).apply(options).into(personPageUserHolder.ivAvatar);
        personPageUserHolder.tvName.setText(item.getNickname());
        // TextUtils.isEmpty covers both null and empty signatures, so either one gets the default
        // line.
        if (TextUtils.isEmpty(item.getSignature())){
            //只想慵懒地做一个听众
            personPageUserHolder.tips.setText("只想慵懒地做一个听众");
        }else {
            personPageUserHolder.tips.setText(item.getSignature());
        }
        // Values 0 and 2 get the yellow style with the plain follow label, and 1 gets the black
        // style with the followed label. Any other value, e.g. 3 or -1, falls through to the black
        // mutual-follow label.
        if (item.getFollowRelation() == 0 || item.getFollowRelation() == 2) {
            personPageUserHolder.btnFollow.setText("关注");
            personPageUserHolder.btnFollow.setBackground(personPageUserHolder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_yellow));
        } else if (item.getFollowRelation() == 1) {
            personPageUserHolder.btnFollow.setText("已关注");
            personPageUserHolder.btnFollow.setBackground(personPageUserHolder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_black));
        } else {
            personPageUserHolder.btnFollow.setText("互相关注");
            personPageUserHolder.btnFollow.setBackground(personPageUserHolder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_black));
        }
    }


    public class PersonPageUserHolder extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tips;
        private Button btnFollow;

        public PersonPageUserHolder(@NonNull View itemView) {
            super(itemView);


            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tips = itemView.findViewById(R.id.tips);
            btnFollow = itemView.findViewById(R.id.btn_follow);

            // The clicked view is passed explicitly so one item-click handler can branch on button
            // versus avatar.
            btnFollow.setOnClickListener(v -> {
                onItemClick(PersonPageUserHolder.this, btnFollow);
            });

            ivAvatar.setOnClickListener(v -> {
                onItemClick(PersonPageUserHolder.this, ivAvatar);
            });

        }
    }
}
