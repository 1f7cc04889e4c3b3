/*
 * Screen for editing the nickname that hands the text back to its caller as an activity result. It
 * prefills the field from CurrentData's member with the cursor at the end, and raises the soft
 * keyboard half a second after onRequestData. The right title action returns the text under the
 * extra key "data" with RESULT_OK. The left action, or confirming an empty field, finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.ixrorel.app.activities.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.utils.InputMethodUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 修改昵称
 */
public class EditNickNameActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;
    private EditText mContentEt;

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_nick_name;
    }

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mContentEt = findViewById(R.id.et_content);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {
        try {
            // If there is no nickname, the exception from length() is swallowed by the catch, so
            // the field simply starts empty instead of crashing the screen.
            if (CurrentData.getDefault().getNickname().length() > 0) {
                mContentEt.setText(CurrentData.getDefault().getNickname());
                // Moves the cursor past the last character so typing continues the existing name.
                mContentEt.setSelection(CurrentData.getDefault().getNickname().length());
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);
    }

    @Override
    protected void onRequestData() {

        // The timer emits on the main thread because showing the keyboard touches the view, and
        // the subscription is kept in mCompositeDisposable rather than dropped.
        mCompositeDisposable.add(Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    InputMethodUtil util = new InputMethodUtil();
                    util.showSoftInput(mContentEt);
                }));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // An empty field counts as a cancel: no result is set, so the caller keeps the old
        // nickname.
        if (TextUtils.isEmpty(mContentEt.getText().toString())) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", mContentEt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
