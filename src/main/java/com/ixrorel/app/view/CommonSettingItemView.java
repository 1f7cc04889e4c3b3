/*
 * A settings row that inflates a title, subtitle and divider and fills them from styled
 * attributes; callers can change the two texts later. getSubTitle returns the cached string, not
 * the view's text.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.app.R;

public class CommonSettingItemView extends FrameLayout {

    private TextView mTitleTv,
            mSubTitleTv;
    private View mDivider;
    private String mTitle,
            mSubTitle;
    private boolean mShowDivider;

    /**
     * The one-argument constructor delegates with no attributes, so the layout is inflated with
     * the default values.
     */
    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices are 2 title, 1 subtitle and 0 divider; an unset text stays null and shows as
        // empty, and the divider shows unless turned off.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView);
        mTitle = typedArray.getString(2);
        mSubTitle = typedArray.getString(1);
        mShowDivider = typedArray.getBoolean(0, true);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_setting_item, this);

        // findViewById must follow the inflate, which attaches the row's children to this frame.
        mTitleTv = findViewById(R.id.tv_title);
        mSubTitleTv = findViewById(R.id.tv_sub_title);
        mDivider = findViewById(R.id.divider);

        mTitleTv.setText(mTitle);
        mSubTitleTv.setText(mSubTitle);
        mSubTitleTv.setText(mSubTitle);

        // GONE also frees the divider's space, unlike INVISIBLE.
        mDivider.setVisibility(mShowDivider ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleTv.setText(mTitle);
    }

    public void setSubTitle(String subTitle) {
        // The field and the view are updated together, so getSubTitle returns what is shown.
        mSubTitle = subTitle;
        mSubTitleTv.setText(mSubTitle);
    }

    public String getSubTitle() {
        return mSubTitle;
    }
}
