/*
 * Builds a small modal loading dialog entirely in code: a spinner stacked above one line of text
 * on a white card with rounded corners, with no layout resource. Both constructors turn off
 * cancelling by the back key and by outside touches, so the dialog closes only when the caller
 * dismisses it. The text is read once in onCreate, so the message from the second constructor is
 * already in place before the dialog is first shown.
 */
package com.ixrorel.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 加载中弹框：转圈加一行提示，不可点外部取消
 */
public class LoadingDialog extends AppCompatDialog {

    /**
     * Used when the themed constructor is called directly; the message constructor overwrites it
     * after chaining.
     */
    private String message = "加载中...";

    public LoadingDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, String message) {
        this(context, R.style.Dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features can only be
        // requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) UIUtils.dip2px(context, 20);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UIUtils.dip2px(context, 8));
        // This drawable is the visible card; the transparent window background set at the end of
        // onCreate lets only the card show around its corners.
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) UIUtils.dip2px(context, 36);
        // The spinner gets a fixed square of dip2px(36) on each side instead of its default size.
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#101010"));
        textView.setTextSize(14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) UIUtils.dip2px(context, 10);
        layout.addView(textView, params);

        setContentView(layout);
        Window window = getWindow();
        // getWindow can return null, so the background is changed only when a window exists.
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
