/*
 * Renders system-message rows with the sender's avatar and the time, then the first system entry
 * of the message: an optional cover image, optional text and an optional voice indicator. The
 * entries come either from a list already attached to the item or from parsing the item's content
 * text as a JSON list. A parsed list is stored back on the item, so later binds skip parsing.
 * Exceptions in that block are caught, so a row keeps whatever was set before the failure. Taps on
 * the play icon and on the row both go to onItemClick.
 */
package com.ixrorel.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.basic.glide.CircleStrokeTransform;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.basic.utils.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter<MessageDetailBean, SystemMessageAdapter.FansFollowHolder> {

    /**
     * One AnimationDrawable is loaded lazily on the first voice row and then reused for every row
     * that plays.
     */
    private AnimationDrawable frameAnim;
    /**
     * Built once from an anonymous TypeToken subclass so Gson keeps the List<SystemMessage>
     * element type when parsing.
     */
    private Type type = new TypeToken<List<MessageDetailBean.SystemMessage>>() {}.getType();

    private RequestOptions optionsAvatar = new RequestOptions().format(DecodeFormat.PREFER_RGB_565).transform(new CircleStrokeTransform(Color.argb(100, 255, 255, 255), 1.0f)).
            diskCacheStrategy(DiskCacheStrategy.ALL).
            placeholder(R.drawable.default_image_white_circle).error(R.drawable.default_image_white_circle);


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FansFollowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_system_message_item, parent,false));
    }

    @Override
    protected void onBindItemViewHolder(FansFollowHolder holder, int position) {

        MessageDetailBean messageDetailBean = getItem(position);
        if(messageDetailBean==null){
            return;
        }

        UserBean userCenter = getItem(position).getAuthor();

        // An item without an author binds nothing else: no avatar, time or message content.
        if (userCenter==null) {
            return;
        }


        Glide.with(holder.ivAvatar).load(userCenter.getAvatar() == null ? null : userCenter.getAvatar().getS()).apply(optionsAvatar).into(holder.ivAvatar);
        holder.tvTime.setText(TimeUtil.getNewDate(messageDetailBean.getCreateTime()));

        MessageDetailBean.SystemMessage systemMessage = null;
        List<MessageDetailBean.SystemMessage> list = null;
        try {
            if(messageDetailBean.getSystemMessage()==null){
                // The content text is parsed as a JSON array of system messages; only element 0 is
                // shown.
                list = GsonUtil.createGson().fromJson(messageDetailBean.getContent().getText(),type);
                systemMessage = list.get(0);
            }else {
                systemMessage = messageDetailBean.getSystemMessage().get(0);
            }
            holder.tvTime.setText(TimeUtil.getNewDate(messageDetailBean.getCreateTime()));
            if(systemMessage!=null) {
                // Caches the parsed list on the item, so the next bind takes the getSystemMessage
                // branch and does not parse again.
                if(getItem(position).getSystemMessage()==null){
                    getItem(position).setSystemMessage(list);
                }

                if (!TextUtils.isEmpty(systemMessage.getCover())) {
                    holder.ivImage.setVisibility(View.VISIBLE);
                    // A radius of 10 pixels rounds the cover's corners. The override asks for
                    // 244dp width and width times coverAspect height. Example: at density 2 the
                    // width is 488 px, and an aspect of 0.5 gives 244 px height.
                    RoundedCorners roundedCorners = new RoundedCorners(10);
                    //通过RequestOptions扩展功能,override:采样率,因为ImageView就这么大,可以压缩图片,降低内存消耗
                    Glide.with(holder.ivImage).load(systemMessage.getCover())
                            .apply(RequestOptions.bitmapTransform(roundedCorners).override((int) UIUtils.dip2px(holder.ivImage.getContext(), 244f), (int) (UIUtils.dip2px(holder.ivImage.getContext(), 244f) * systemMessage.getCoverAspect())))
                            .into(holder.ivImage);
                } else {
                    // An explicit GONE is needed because a recycled holder may still show a
                    // previous row's cover.
                    holder.ivImage.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(systemMessage.getText())) {
                    holder.tvText.setVisibility(View.VISIBLE);
                    holder.tvText.setText(systemMessage.getText());
                } else {
                    holder.tvText.setVisibility(View.GONE);
                }


                if (!TextUtils.isEmpty(systemMessage.getMediaUrl())) {
                    holder.layoutWave.setVisibility(View.VISIBLE);
                    // The animation drawable is created only once and then shared, so starting or
                    // stopping it here affects that single instance.
                    if (frameAnim == null) {
                        frameAnim = (AnimationDrawable) holder.ivAnim.getContext().getResources().getDrawable(R.drawable.icon_personal_duang_play);
                    }
                    // isPlayer chooses the running animation. Otherwise the shared animation is
                    // stopped and a static frame is shown, so a recycled row does not keep
                    // animating.
                    if (messageDetailBean.isPlayer()) {
                        holder.ivAnim.setImageDrawable(frameAnim);
                        //开始播放动画
                        frameAnim.start();
                    } else {
                        //停止动画
                        frameAnim.stop();
                        holder.ivAnim.setImageResource(R.drawable.icon_personal_duang_play_3);
                    }
                } else {
                    // Rows without a media URL hide the whole voice area, including the play icon.
                    holder.layoutWave.setVisibility(View.GONE);
                }

            }
        }catch (Exception e){

        }


    }


    /**
     * Caches the row's views once per holder. The name is a plain identifier: the holder serves
     * system-message rows.
     */
    public class FansFollowHolder extends RecyclerView.ViewHolder {

        private ImageView ivAvatar;
        private TextView tvTime;
        private ImageView ivImage;
        private TextView tvText;
        private ImageView ivAnim;
        private TextView tvDuring;
        private View layoutWave;

        public FansFollowHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvText = itemView.findViewById(R.id.tv_text);
            ivAnim = itemView.findViewById(R.id.iv_play);
            tvDuring = itemView.findViewById(R.id.tv_during);
            layoutWave = itemView.findViewById(R.id.layout_voice);
            // The play icon reports itself as the clicked view and the row reports itemView, which
            // lets the click handler tell play taps apart from row taps.
            ivAnim.setOnClickListener((view) -> onItemClick(this, ivAnim));
            itemView.setOnClickListener((view)->onItemClick(this,itemView));
        }
    }
}
