/*
 * Binds user search results into rows, each showing a circular avatar, a nickname with a sex icon,
 * following and follower counts, and a follow button. Items come from the base adapter through
 * getItem, and clicks go back through onItemClick. The holder sends clicks on the whole row and on
 * the follow button to that same callback, so a listener tells them apart by the view it receives.
 * The button's label, colour and background depend on the user's follow relation, and the button
 * is hidden when the row's display id equals the current user's display id.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.NumberUtil;
import com.ixrorel.basic.glide.CircleStrokeTransform;

public class SearchPersionAdapter extends BaseAdapter<UserBean, SearchPersionAdapter.PersionViewHolder> {

    /**
     * All rows share one set of request options: RGB_565 decoding, the CircleStrokeTransform crop,
     * disk caching of all forms, and the same circle drawable as both placeholder and error image.
     */
    private RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_RGB_565).transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1.0f)).
            diskCacheStrategy(DiskCacheStrategy.ALL).
            placeholder(R.drawable.default_image_white_circle).error(R.drawable.default_image_white_circle);

    /**
     * Scratch holder for the sex icon picked during a single bind; no value carries over from one
     * row to the next.
     */
    private Drawable drawableRight;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new PersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_persion_search_item,parent,false));
    }

    @Override
    protected void onBindItemViewHolder(PersionViewHolder holder, int position) {

        // A null item leaves the recycled holder exactly as its previous row left it.
        UserBean data = getItem(position);
        if(data==null){
            return;
        }

        // When the user has no avatar object, null is loaded on purpose, so Glide shows the error
        // drawable instead of the previous occupant's avatar.
        Glide.with(holder.ivAvatar).load(data.getAvatar() == null ? null : data.getAvatar().getS()).apply(options).into(holder.ivAvatar);

        holder.tvName.setText(data.getNickname());

        holder.tvFollow.setText(NumberUtil.format2String(data.getFollowing())+"关注");
        holder.tvFans.setText(NumberUtil.format2String(data.getFollowers())+"粉丝");

        // Only sex value 1 selects the male icon; every other value, including 0, falls to the
        // female icon.
        if (data.getSex() == 1) {
            drawableRight = holder.tvName.getResources().getDrawable(R.drawable.icon_personal_center_male);
        } else {
            drawableRight = holder.tvName.getResources().getDrawable(R.drawable.icon_personal_center_female);
        }

        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        // The sex icon is placed to the right of the nickname, with the other three compound slots
        // cleared.
        holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);

        // Relations 0 and 2 share the yellow style and the same label, 1 gets the black style with
        // its own label, and any other value, such as 3, gets the black style with a third label.
        if (data.getFollowRelation() == 0||data.getFollowRelation()==2) {
            holder.btnFollow.setText("关注");
            holder.btnFollow.setTextColor(Color.parseColor("#5E5E5E"));
            holder.btnFollow.setBackground(holder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_yellow));
        } else if (data.getFollowRelation() == 1) {
            holder.btnFollow.setText("已关注");
            holder.btnFollow.setTextColor(Color.parseColor("#FFFFFF"));
            holder.btnFollow.setBackground(holder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_black));

        } else {
            holder.btnFollow.setText("互相关注");
            holder.btnFollow.setTextColor(Color.parseColor("#FFFFFF"));
            holder.btnFollow.setBackground(holder.btnFollow.getResources().getDrawable(R.drawable.selector_follow_black));

        }

        // 判读用户是否是自己
        if(data.getDisplayId().equals(CurrentData.getDefault().getDisplayId())){
            holder.btnFollow.setVisibility(View.GONE);
        }else {
            // Both branches are needed because holders are recycled: a row reused from the current
            // user's own row would otherwise keep its button hidden.
            holder.btnFollow.setVisibility(View.VISIBLE);
        }

    }


    public class PersionViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;
        private TextView tvName,tvFollow,tvFans;
        private Button btnFollow;

        public PersionViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvFollow = itemView.findViewById(R.id.tv_follow);
            tvFans = itemView.findViewById(R.id.tv_fans);
            btnFollow = itemView.findViewById(R.id.btn_follow);
            // Both listeners pass this holder and the view that was clicked, so one item-click
            // handler serves the follow button and the row body.
            btnFollow.setOnClickListener((view)->onItemClick(this,view));
            itemView.setOnClickListener((view)->onItemClick(this,view));
        }
    }


}
