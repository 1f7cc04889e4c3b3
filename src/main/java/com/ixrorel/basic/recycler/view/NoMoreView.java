/*
 * Full-width, 48dp-high grey label "没有更多了", centred and built in code for use as a RecyclerView
 * footer; its size of 13 is in sp.
 */
package com.ixrorel.basic.recycler.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.basic.utils.UIUtils;

/**
 * 列表底部“没有更多了”
 */
public class NoMoreView extends TextView {

    public NoMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("没有更多了");
        setTextColor(Color.GRAY);
        setTextSize(13);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2px(context, 48)));
    }
}
