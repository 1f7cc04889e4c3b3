/*
 * Lays out share targets as labels with an icon above each label. Each item supplies two icon
 * resources, and its selected flag decides which one is drawn. Only the label view is clickable,
 * and its taps reach onItemClick with the holder and the label.
 */
package com.ixrorel.app.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.ShareItemBean;
import com.ixrorel.app.library.BaseAdapter;

public class ShareDialogAdapter extends BaseAdapter<ShareItemBean,ShareDialogAdapter.ShareHolder> {

    /**
     * Scratch field for the icon resolved during one bind.
     */
    private Drawable drawableTop;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share,parent,false));
    }

    @Override
    protected void onBindItemViewHolder(ShareHolder holder, int position) {
        ShareItemBean item = getItem(position);
        // Selected items use getDrawable2 and unselected items use getDrawable1, so toggling the
        // flag and rebinding swaps the icon.
        if(item.isSelect()){
            drawableTop = holder.textView.getResources().getDrawable(item.getDrawable2());
        }else {
            drawableTop = holder.textView.getResources().getDrawable(item.getDrawable1());
        }
        holder.textView.setText(item.getName());
        // setCompoundDrawables draws with the bounds as given, so bounds must be set first;
        // without this line the icon has empty bounds and does not appear.
        drawableTop.setBounds(0,0,drawableTop.getMinimumWidth(),drawableTop.getMinimumHeight());
        holder.textView.setCompoundDrawables(null,drawableTop,null,null);
    }

    public class ShareHolder extends RecyclerView.ViewHolder{

        private TextView textView;

        public ShareHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);

            // The label's own click is forwarded, so taps elsewhere in the row are not reported.
            textView.setOnClickListener((view)->{
                onItemClick(this,textView);
            });
        }
    }
}
