/*
 * Shows each SearchHistoryBean's content string in a single TextView row and reports a tap on the
 * row to onItemClick with the item view.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.search.SearchHistoryBean;
import com.ixrorel.app.library.BaseAdapter;

public class SearchHistoryAdapter extends BaseAdapter<SearchHistoryBean, SearchHistoryAdapter.ShViewHolder> {
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new ShViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_s_history, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(ShViewHolder shViewHolder, int i) {
        // Unlike the other adapters, this binds without a null check, so every position must hold
        // a non-null bean.
        shViewHolder.mTexView.setText(getItem(i).getmContent());
    }

    public class ShViewHolder extends RecyclerView.ViewHolder {

        private TextView mTexView;

        public ShViewHolder(@NonNull View itemView) {
            super(itemView);
            mTexView = itemView.findViewById(R.id.tv_search_history);
            // The whole row is the only click target.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(ShViewHolder.this, itemView);
                }
            });
        }
    }
}
