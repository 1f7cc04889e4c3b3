/*
 * Reads the channel name from the app's manifest meta-data under KEY, falling back to DEFAULT.
 */
package com.ixrorel.basic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：读取 manifest 的 meta-data "UMENG_CHANNEL"，没有时为 "default"
 */
public class ChannelUtil {

    private static final String KEY = "UMENG_CHANNEL";

    private static final String DEFAULT = "default";

    public String getChannel(Context context) {
        try {
            // Without GET_META_DATA, metaData would stay null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(KEY);
                // Any value type is accepted through toString, so a numeric entry gives its
                // digits; an empty value also falls back to DEFAULT.
                if (channel != null && channel.toString().length() > 0)
                    return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT;
    }
}
