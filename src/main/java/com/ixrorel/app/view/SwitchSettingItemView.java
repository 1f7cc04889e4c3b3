/*
 * A settings row built from R.layout.layout_switch_setting_item, with a title, a switch and an
 * optional divider; the title and divider come from XML attributes. Switch changes reach the
 * caller through this view's own listener interface, which passes the row itself instead of the
 * SwitchCompat.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.app.R;

/**
 * 带开关的设置项
 */
public class SwitchSettingItemView extends FrameLayout {

    private TextView mTitleTv;
    private SwitchCompat mSwitch;
    private String mTitle;
    /**
     * Stays true when the view is created from code, and in that case the title stays null.
     */
    private boolean mShowDivider = true;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchSettingItemView(Context context) {
        super(context);
        initView();
    }

    public SwitchSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchSettingItemView);
        mTitle = typedArray.getString(R.styleable.SwitchSettingItemView_switch_item_title);
        mShowDivider = typedArray.getBoolean(R.styleable.SwitchSettingItemView_switch_item_show_divider, true);
        typedArray.recycle();
        // initView must run after the attributes are read, since it applies mTitle and
        // mShowDivider.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_switch_setting_item, this);
        mTitleTv = findViewById(R.id.tv_title);
        mSwitch = findViewById(R.id.switch_button);
        mTitleTv.setText(mTitle);
        findViewById(R.id.divider).setVisibility(mShowDivider ? VISIBLE : GONE);
        // The listener is looked up on every change, so it can be set or replaced after inflation;
        // while no listener is set, changes are ignored.
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
            }
        });
    }

    public void setChecked(boolean checked) {
        // Changing the state here also fires the listener, since CompoundButton reports
        // programmatic changes too.
        mSwitch.setChecked(checked);
    }

    public boolean getChecked() {
        return mSwitch.isChecked();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * 开关状态改变的回调
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchSettingItemView view, boolean checked);
    }
}
