/*
 * Shows blocked users as rows with a round avatar and a nickname. Each row has a remove control
 * whose taps go to the base adapter's item click callback. Avatar decoding is set up once in the
 * constructor and shared by every row, so all rows load at the same fixed size and pixel format.
 */
package com.ixrorel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.view.CircleImageView;
import com.ixrorel.basic.utils.UIUtils;

public class BlackListAdapter extends BaseAdapter<UserBean, BlackListAdapter.BlackListViewHolder> {

    private Context mContext;
    /**
     * Built once and reused for every bind, so all avatars share one decode size and cache policy.
     */
    private RequestOptions mAvatarOptions;

    public class BlackListViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarIv;
        private TextView nickNameTv;
        private TextView removeTv;

        public BlackListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            nickNameTv = itemView.findViewById(R.id.tv_nickname);
            removeTv = itemView.findViewById(R.id.tv_remove);
            // Only the remove control reports clicks, and it passes itself as the view, so the
            // listener can tell this action apart from other taps.
            removeTv.setOnClickListener(v -> onItemClick(this, removeTv));
        }
    }


    public BlackListAdapter(Context context) {
        mContext = context;
        // RGB_565 uses two bytes per pixel instead of four, and override decodes every avatar at a
        // 44dp square no matter the source size.
        mAvatarOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.NORMAL)
                .error(R.color.color_white_50)
                .override((int) UIUtils.dip2px(mContext, 44), (int) UIUtils.dip2px(mContext, 44));
    }

    @Override
    protected BlackListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_blacklist, null);
        return new BlackListViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(BlackListViewHolder holder, int position) {
        UserBean bean = getItem(position);
        // A null item leaves the recycled row showing whatever was bound to it before.
        if (bean == null)
            return;
        // When the user has no avatar the model is null, and Glide then shows the configured error
        // colour instead of an image.
        Glide.with(holder.avatarIv)
                .load(bean.getAvatar() == null ? null : bean.getAvatar().getS())
                .apply(mAvatarOptions)
                .into(holder.avatarIv);
        holder.nickNameTv.setText(bean.getNickname());
    }
}
