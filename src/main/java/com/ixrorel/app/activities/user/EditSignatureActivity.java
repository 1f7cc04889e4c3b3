/*
 * Screen for editing the profile signature, capped at 120 characters, which returns the text to
 * its caller. onInitView installs a LengthFilter, prefills the field from the current member and
 * moves the cursor to the end. A TextWatcher registered in onSetListener keeps the
 * remaining-characters label in step with every edit. The keyboard appears 500 ms after
 * onRequestData, and the right title action returns the text under the "data" extra with
 * RESULT_OK. An empty field or the left action closes the screen without a result.
 */
package com.ixrorel.app.activities.user;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.utils.InputMethodUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 修改简介
 */
public class EditSignatureActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener {

    /**
     * Single limit on the signature; both the input filter and the remaining-count label are
     * derived from it.
     */
    private static final int MAX_LENGTH = 120;

    private CommonTitleView mCommonTitleView;
    private EditText mContentEt;
    private TextView mCountTv;

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_signature;
    }

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mContentEt = findViewById(R.id.et_content);
        mCountTv = findViewById(R.id.signature_count);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {

        // The filter is installed before the prefill below, so a stored signature longer than 120
        // characters is cut to 120 when setText runs.
        mContentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // The initial label assumes an empty field and shows the full 120 remaining.
        mCountTv.setText(String.format(getString(R.string.string_signature_count), MAX_LENGTH));
        mContentEt.setText(CurrentData.getDefault().getSignature());
        try {
            // The null check keeps the length() calls from throwing when no signature is stored.
            if (CurrentData.getDefault().getSignature() != null && CurrentData.getDefault().getSignature().length() > 0) {
                mContentEt.setSelection(CurrentData.getDefault().getSignature().length());
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count comes from the current total length. For example, 45
                // characters typed gives 120 - 45 = 75. The filter keeps the length at or below
                // 120, so the count never goes negative.
                int len = MAX_LENGTH - s.length();
                mCountTv.setText(String.format(getString(R.string.string_signature_count), len));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onRequestData() {

        // The same delayed keyboard as the nickname screen; the callback runs on the main thread
        // because it touches the view.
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
        // Clearing the field and confirming does not send an empty signature; the screen just
        // closes with no result.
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
