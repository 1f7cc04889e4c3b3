/*
 * A title bar with left, center and right texts, where the left one can show a back arrow. Taps on
 * the left and right texts go through onClick to an OnTitleClickListener; the center text only
 * displays. Views built with the one-argument constructor read no attributes, so all three texts
 * start null and no back arrow shows.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 通用标题栏的控件
 */
public class CommonTitleView extends RelativeLayout implements View.OnClickListener {

    private TextView mLeftTv,
            mRightTv,
            mCenterTv;

    private String mLeftText,
            mCenterText,
            mRightText;
    /**
     * Defaults to false for views made in code, while XML without the attribute gets true.
     */
    private boolean mShowBack;

    private OnTitleClickListener mOnTitleClickListener;

    public CommonTitleView(Context context) {
        super(context);
        init(context);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices are 1 left, 0 center, 2 right and 3 back arrow, which defaults to true.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        mLeftText = typedArray.getString(1);
        mCenterText = typedArray.getString(0);
        mRightText = typedArray.getString(2);
        mShowBack = typedArray.getBoolean(3, true);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_title, this);

        mLeftTv = findViewById(R.id.tv_left);
        mRightTv = findViewById(R.id.tv_right);
        mCenterTv = findViewById(R.id.tv_center);

        mLeftTv.setText(mLeftText);
        mCenterTv.setText(mCenterText);
        mRightTv.setText(mRightText);

        showBackIcon(mShowBack);

        // The center text gets no listener, so taps on it reach nothing here.
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    public void setTitle(String title){
        if (mCenterTv != null) {
            mCenterTv.setText(title);
        }
    }

    private void showBackIcon(boolean showBack) {
        if(showBack) {
            Drawable back = getResources().getDrawable(R.drawable.btn_back);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size; without them the arrow would have no size.
            back.setBounds(0,0,back.getIntrinsicWidth(),back.getIntrinsicHeight());
            mLeftTv.setCompoundDrawables(back,null,null,null);
            mLeftTv.setCompoundDrawablePadding((int) UIUtils.dip2px(getContext(),4));
        }else {
            // Clearing the drawable and padding removes the arrow, so the text sits flush.
            mLeftTv.setCompoundDrawables(null,null,null,null);
            mLeftTv.setCompoundDrawablePadding(0);
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        mOnTitleClickListener = onTitleClickListener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; with no listener set, taps are ignored.
        if (v.getId() == R.id.tv_left) {
            if (mOnTitleClickListener != null) {
                mOnTitleClickListener.onLeftClick();
            }
        } else if (v.getId() == R.id.tv_right) {
            if (mOnTitleClickListener != null) {
                mOnTitleClickListener.onRightClick();
            }
        }
    }

    public interface OnTitleClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
