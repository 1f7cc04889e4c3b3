/*
 * Shows a user's creaks in a RecyclerView, with the entries of a PublishBean map placed before
 * them as upload rows. The first positions, as many as the map holds, come from the map in its
 * index order and get a waiting, uploading or failed holder according to status. Later positions
 * are shifted back by that count into the base adapter's CreakBean list. getItem returns null for
 * upload rows, so the creak bind skips them, and clicks on upload rows are posted to the default
 * EventBus.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.adapter.holder.PublishBaseViewHolder;
import com.ixrorel.app.adapter.holder.PublishErrorViewHolder;
import com.ixrorel.app.adapter.holder.PublishUploadViewHolder;
import com.ixrorel.app.adapter.holder.PublishWaitViewHolder;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.library.BaseAdapter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MineCreaksAdapter extends BaseAdapter<CreakBean, MineCreaksAdapter.ViewHolder>
        implements PublishBaseViewHolder.ViewHolderCallback {

    /**
     * Keyed by file path; its index order is also the row order of the upload rows, which
     * notifyUploadChanged relies on.
     */
    private ArrayMap<String, PublishBean> publishBeans;
    /**
     * Shared by the creak rows and passed to every upload holder.
     */
    private RequestOptions options;

    public MineCreaksAdapter() {
        // 初始化Glide配置
        options = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_image_white)
                .error(R.drawable.default_image_white)
                .priority(Priority.NORMAL);
    }

    /**
     * The map is stored as passed in, so later changes to it shift row positions; this method does
     * not notify the adapter.
     */
    public void setPublishBeans(ArrayMap<String, PublishBean> publishBeans) {
        this.publishBeans = publishBeans;
    }

    public void notifyUploadChanged(String filepath) {
        if (publishBeans == null) {
            return;
        }
        // indexOfKey gives a negative number for an unknown path, which the check below rejects; a
        // found index equals the row position because upload rows come first.
        int index = publishBeans.indexOfKey(filepath);
        if (index < 0 || index >= publishBeans.size()) {
            return;
        }
        notifyItemChanged(index);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        // A base type of 1 is returned as is, before any map lookup.
        if (itemViewType == 1) {
            return itemViewType;
        }
        if (publishBeans == null || position >= publishBeans.size()) {
            return itemViewType;
        }
        PublishBean publishBean = publishBeans.valueAt(position);
        // Status 3 means waiting, 1 uploading and 2 failed; any other status keeps the base type.
        if (publishBean.getStatus() == 3) {
            itemViewType = ViewType.MINE_UPLOAD_WAIT;
        } else if (publishBean.getStatus() == 1) {
            itemViewType = ViewType.MINE_UPLOAD;
        } else if (publishBean.getStatus() == 2) {
            itemViewType = ViewType.MINE_UPLOAD_ERROR;
        }
        return itemViewType;
    }

    @Override
    public void onItemClickCallback(PublishBean publishBean) {
        // A click on an upload row is broadcast as the PublishBean itself on the default EventBus.
        EventBus.getDefault().post(publishBean);
    }

    @Override
    public CreakBean getItem(int position) {
        // With 2 upload rows, positions 0 and 1 give null and position 5 reads creak 3 from the
        // base list.
        if (publishBeans == null) {
            return super.getItem(position);
        } else if (position < publishBeans.size()) {
            return null;
        }
        return super.getItem(position - publishBeans.size());
    }

    @Override
    public int size() {
        if (publishBeans == null) {
            return super.size();
        }
        // The total row count is upload rows plus creaks, matching the offset used in getItem.
        return publishBeans.size() + super.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Upload row types get holders built with the shared options and this adapter as click
        // callback; all other types go to the base class.
        switch (viewType) {
            case ViewType.MINE_UPLOAD:
                // 上传状态
                viewHolder = new PublishUploadViewHolder(parent, options, this);
                break;
            case ViewType.MINE_UPLOAD_ERROR:
                // 上传状态
                viewHolder = new PublishErrorViewHolder(parent, options, this);
                break;
            case ViewType.MINE_UPLOAD_WAIT:
                // 上传状态
                viewHolder = new PublishWaitViewHolder(parent, options, this);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_user_creak, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Upload rows are bound from the map entry at the same position; super is still called
        // afterwards for every row.
        switch (getItemViewType(position)) {
            case ViewType.MINE_UPLOAD:
            case ViewType.MINE_UPLOAD_ERROR:
            case ViewType.MINE_UPLOAD_WAIT:
                // 上传中、上传失败或等待上传的条目
                PublishBean publishBean = publishBeans.valueAt(position);
                ((PublishBaseViewHolder) holder).onBindItemViewHolder(publishBean, position);
                break;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        // Null for upload rows, which are bound in onBindViewHolder instead.
        CreakBean creakBean = getItem(position);
        if (creakBean == null) {
            return;
        }
        Glide.with(holder.coverIv)
                .load(creakBean.getCovers().getS())
                .apply(options)
                .into(holder.coverIv);
        // The like count is written as plain decimal digits with a fixed locale.
        holder.praiseTv.setText(String.format(Locale.CHINA, "%d", creakBean.getLikeCount()));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverIv;
        private TextView praiseTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.cover_iv);
            praiseTv = itemView.findViewById(R.id.praise_num_tv);

            // Only the cover is clickable, and it reports itself to onItemClick.
            coverIv.setOnClickListener(v -> onItemClick(this, v));
        }
    }

    /**
     * View types for the three upload states, shared by getItemViewType, onCreateViewHolder and
     * onBindViewHolder.
     */
    private class ViewType {
        /**
         * 创作上传中
         */
        private static final int MINE_UPLOAD = 258;
        /**
         * 创作上传失败
         */
        private static final int MINE_UPLOAD_ERROR = 259;
        /**
         * 等待上传
         */
        private static final int MINE_UPLOAD_WAIT = 260;

    }

}
