/*
 * Lets the user pick man or woman from a small dialog. A tap on either choice is reported to the
 * optional OnSexSelectListener, and any tap on the three registered views, cancel included, then
 * closes the dialog.
 */
package com.ixrorel.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.view.BaseDialog;

public class SexDialog extends BaseDialog implements View.OnClickListener {

    private TextView mManTv;
    private TextView mWomanTv;
    private TextView mCancelTv;

    /**
     * Optional; when it is null, a selection is dropped and the dialog just closes.
     */
    private OnSexSelectListener mOnSexSelectListener;

    public SexDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.edit_user_info_sex);
        mManTv = findViewById(R.id.tv_man);
        mWomanTv = findViewById(R.id.tv_woman);
        mCancelTv = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initListener() {
        mManTv.setOnClickListener(this);
        mWomanTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_man:
                if (mOnSexSelectListener != null) {
                    mOnSexSelectListener.onSelectMan();
                }
                break;
            case R.id.tv_woman:
                if (mOnSexSelectListener != null) {
                    mOnSexSelectListener.onSelectWoman();
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every registered view, which is why cancel needs no case of
        // its own.
        dismiss();
    }

    public void setOnSexSelectListener(OnSexSelectListener onSexSelectListener) {
        this.mOnSexSelectListener = onSexSelectListener;
    }

    /**
     * One callback for each choice; cancel has no callback.
     */
    public interface OnSexSelectListener {
        void onSelectMan();

        void onSelectWoman();
    }
}
