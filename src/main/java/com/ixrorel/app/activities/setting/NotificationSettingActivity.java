/*
 * Shows a notification settings screen with one push item. Tapping the item shows a toast and
 * opens the system details page for this app, where notifications can be changed. If launching
 * that page throws, the general system settings screen opens instead. isNotificationOpen reads the
 * app-level notification switch through NotificationManagerCompat.
 */
package com.ixrorel.app.activities.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.view.CommonSettingItemView;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.app.view.SwitchSettingItemView;
import com.ixrorel.basic.view.UIToast;

public class NotificationSettingActivity extends BaseWhiteActivity implements SwitchSettingItemView.OnCheckedChangeListener, View.OnClickListener, CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;
    private CommonSettingItemView mPushItem;


    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mPushItem = findViewById(R.id.notification_push);
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);
        mPushItem.setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_notification_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_push:
                // The toast shows the literal text "notification_push" before the settings screen
                // opens.
                UIToast.show(context, "notification_push");
                tyrToOpenSetting();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onCheckedChanged(SwitchSettingItemView settingItemView, boolean checked) {
        settingItemView.getId();
    }


    /**
     * Tries the app details screen first. Any exception from building or starting that Intent,
     * such as no activity handling the action, falls through to the general settings screen. That
     * second launch is not wrapped in a try.
     */
    private void tyrToOpenSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Uri.fromParts builds a "package:" URI for this app's package name, which the details
            // screen uses to choose which app to show.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }


    private boolean isNotificationOpen() {
        // Reports whether notifications are enabled for the whole app, not for any one channel.
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }

}
