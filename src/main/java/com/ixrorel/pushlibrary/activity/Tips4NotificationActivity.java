package com.ixrorel.pushlibrary.activity;

import android.view.View;

import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.pushlibrary.R;
import com.ixrorel.pushlibrary.utils.NotificationHelper;

/**
 * Prompt that sends the user to the system notification settings.
 */
public class Tips4NotificationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tips_notif;
    }

    @Override
    public String getPageName() {
        return "打开通知提示";
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean beforeInit() {
        // Returns false here, unlike the other pages, which return true.
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        // Only the install button opens the settings. Every click, including that one, closes the
        // prompt.
        if (view.getId() == R.id.btn_install) {
            NotificationHelper.openNotificationSetting(context);
        }
        finish();
    }
}
