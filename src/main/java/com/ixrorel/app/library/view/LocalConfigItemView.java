/*
 * List row built from an inflated layout: a title, a subtitle, an optional divider and an optional
 * arrow, over a selector background. The attribute constructor reads all four values before
 * inflation so initView can apply them; setTitle and setContent change the texts later.
 */
package com.ixrorel.app.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.app.library.R;

public class LocalConfigItemView extends FrameLayout {

    private String mTitle;
    private String mSubTitle;
    private boolean mShowArrow;

    private boolean mShowDivider;
    private TextView mSubTitleTv;

    /**
     * This constructor leaves both flags false, so the divider and arrow are hidden, and the null
     * texts show as empty.
     */
    public LocalConfigItemView(Context context) {
        super(context);
        initView(context);
    }

    public LocalConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LocalConfigItemView);
        mTitle = typedArray.getString(R.styleable.LocalConfigItemView_config_item_title);
        mSubTitle = typedArray.getString(R.styleable.LocalConfigItemView_config_item_content);
        // From XML, the divider and arrow default to shown when the attributes are absent.
        mShowDivider = typedArray.getBoolean(R.styleable.LocalConfigItemView_config_item_show_divider, true);
        mShowArrow = typedArray.getBoolean(R.styleable.LocalConfigItemView_config_item_show_arrow, true);
        // The TypedArray is recycled right after reading; nothing is read from it later.
        typedArray.recycle();

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as parent attaches the layout's views directly to this FrameLayout.
        inflater.inflate(R.layout.layout_item_local_config, this);
        TextView titleView = findViewById(R.id.tv_title);
        // The subtitle view is cached; the title view is looked up again in setTitle.
        mSubTitleTv = findViewById(R.id.tv_sub_title);

        titleView.setText(mTitle);
        mSubTitleTv.setText(mSubTitle);
        mSubTitleTv.setText(mSubTitle);

        findViewById(R.id.divider).setVisibility(mShowDivider ? VISIBLE : GONE);
        findViewById(R.id.icon_enter_arrow).setVisibility(mShowArrow ? VISIBLE : GONE);
        // Replaces any background given in XML, since the super constructor applied that before
        // this runs.
        setBackground(getResources().getDrawable(R.drawable.select_bg_white));
    }

    public void setTitle(String title) {
        this.mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
    }

    public void setContent(String content) {
        this.mSubTitle = content;
        mSubTitleTv.setText(mSubTitle);
    }
}
