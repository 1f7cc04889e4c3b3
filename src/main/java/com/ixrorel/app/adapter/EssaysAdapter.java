/*
 * Shows essay entries as rows with an optional tag, the content text and a rating bar. Each bind
 * fills those three parts from one bean, and taps on a row go to the base adapter's item click
 * callback.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.library.BaseAdapter;

/**
 * 随笔字段
 */
public class EssaysAdapter extends BaseAdapter<EssayBean, EssaysAdapter.ViewHolder> {
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_essay_marker, null);
        // View.inflate with a null parent keeps no layout params from XML, so the row's width and
        // height are set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        EssayBean bean = getItem(position);
        // A null item leaves the recycled row untouched.
        if (bean == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.getTag())) {
            // INVISIBLE keeps the tag's space, so content lines up the same whether or not a tag
            // is present; the text is left as it was but hidden.
            holder.tagTv.setVisibility(View.INVISIBLE);
        } else {
            holder.tagTv.setVisibility(View.VISIBLE);
            holder.tagTv.setText(bean.getTag());
        }
        holder.contentTv.setText(bean.getContent());
        // The level is passed straight to setRating, so the bar's star count and step in the
        // layout decide how it is drawn.
        holder.ratingBar.setRating(bean.getLevel());
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagTv;
        private RatingBar ratingBar;
        private TextView contentTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTv = itemView.findViewById(R.id.tag_tv);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            // The content text view is found by the title_tv id.
            contentTv = itemView.findViewById(R.id.title_tv);
            itemView.setOnClickListener(v -> onItemClick(this, v));
        }
    }
}
