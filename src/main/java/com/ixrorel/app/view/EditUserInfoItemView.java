/*
 * A row showing a title, a subtitle and an optional divider, inflated from
 * layout_edit_user_info_item into this FrameLayout. The constructor reads titleText, subTitleText
 * and showDivider from XML before calling initView, because initView copies those fields into the
 * child views. Afterwards, setTitle and setSubTitle update both the stored field and its TextView.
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

public class EditUserInfoItemView extends FrameLayout {

    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private View mDivider;
    private String mTitle;
    private String mSubTitle;
    private boolean mShowDivider;

    /**
     * Delegates with no attributes, so the layout is inflated with the default values.
     */
    public EditUserInfoItemView(Context context) {
        this(context, null);
    }

    public EditUserInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EditUserInfoItemView);
        mTitle = attributes.getString(R.styleable.EditUserInfoItemView_titleText);
        mSubTitle = attributes.getString(R.styleable.EditUserInfoItemView_subTitleText);
        // showDivider defaults to true, so the divider shows unless the attribute sets it to
        // false. A missing text attribute leaves its field null.
        mShowDivider = attributes.getBoolean(R.styleable.EditUserInfoItemView_showDivider,true);
        attributes.recycle();
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views directly under this
        // FrameLayout, so the findViewById calls below find them. The setters depend on these
        // references.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_user_info_item, this);
        mTitleTv = findViewById(R.id.tv_title);
        mSubTitleTv = findViewById(R.id.tv_sub_title);
        mDivider = findViewById(R.id.divider);
        mTitleTv.setText(mTitle);
        mSubTitleTv.setText(mSubTitle);
        mSubTitleTv.setText(mSubTitle);
        mDivider.setVisibility(mShowDivider?VISIBLE:GONE);
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
        this.mTitleTv.setText(this.mTitle);
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
        this.mSubTitleTv.setText(this.mSubTitle);
    }

    /**
     * This returns the stored field, not the TextView's current text.
     */
    public String getmSubTitle() {
        return mSubTitle;
    }
}
