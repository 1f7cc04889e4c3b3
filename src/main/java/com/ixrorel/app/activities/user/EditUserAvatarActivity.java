/*
 * Avatar screen that shows its layout with a title bar whose left action closes it. onInitData
 * returns false. The right action and the remaining hooks have empty bodies, and no result is set,
 * so a caller always receives RESULT_CANCELED.
 */
package com.ixrorel.app.activities.user;

import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.view.CommonTitleView;

/**
 * 修改头像
 */
public class EditUserAvatarActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_user_avatar;
    }

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
    }

    @Override
    protected boolean onInitData() {
        return false;
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);
    }

    @Override
    protected void onRequestData() {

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

    }
}
