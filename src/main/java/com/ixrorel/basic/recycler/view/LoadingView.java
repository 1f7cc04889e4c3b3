/*
 * Builds a RecyclerView footer in code: a small spinner followed by a grey "加载中…" label, centred
 * in a full-width row 48dp high.
 */
package com.ixrorel.basic.recycler.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorel.basic.utils.UIUtils;

/**
 * 列表底部“加载中”
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) UIUtils.dip2px(context, 48);
        // RecyclerView.LayoutParams match what a RecyclerView expects from its direct children.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        int size = (int) UIUtils.dip2px(context, 18);
        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is drawn as an 18dp square; setTextSize below uses sp, the TextView default
        // unit.
        addView(progressBar, new LayoutParams(size, size));

        TextView textView = new TextView(context);
        textView.setText("加载中…");
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(13);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp gap separates text from spinner; dip2px adds 0.5, so the int cast rounds.
        params.leftMargin = (int) UIUtils.dip2px(context, 8);
        addView(textView, params);
    }
}
