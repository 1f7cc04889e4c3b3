/*
 * Prompts the user to turn on notifications. A click on the install button opens the system
 * notification settings through NotificationHelper, and every click then closes the page.
 */
package com.ixrorel.pushlibrary.activity;

import android.view.View;

import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.pushlibrary.R;
import com.ixrorel.pushlibrary.utils.NotificationHelper;

public class Tips4NotificationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getContentView() {
        return R.layout.activity_tips_notif;
    }

    public String getPageName() {
        return "打开通知提示";
    }

    @Override
    protected void onFindView() {

    }

    @Override
    protected boolean onInitData() {
        // The other version returned false here; this version's base closes the page on false.
        return true;
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View view) {
        // Other views skip the settings step but still reach finish below.
        if (view.getId() == R.id.btn_install) {
            NotificationHelper.openNotificationSetting(context);
        }
        finish();
    }
}
