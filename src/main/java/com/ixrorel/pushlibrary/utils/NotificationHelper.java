/*
 * Opens this app's system notification settings from any Context, and falls back to the app's
 * details screen when no activity handles that request. The intent is built first, then started
 * once, and started a second time only in the fallback.
 */
package com.ixrorel.pushlibrary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知相关工具
 */
public class NotificationHelper {

    /**
     * 打开本应用的系统通知设置页；系统不支持时打开应用详情页
     */
    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent();
        // From API 26 the public constant and package extra are used; older systems get the same
        // action string with the "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Starting an activity from a non-Activity context such as a Service or the Application
        // needs FLAG_ACTIVITY_NEW_TASK, or the start throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The details screen is addressed by a "package:" Uri of this app; this second start
            // has no catch, so an ActivityNotFoundException from it reaches the caller.
            Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (!(context instanceof Activity))
                detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detail);
        }
    }
}
