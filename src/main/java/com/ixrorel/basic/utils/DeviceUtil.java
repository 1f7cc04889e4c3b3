/*
 * Reads device and display facts from a Context: ANDROID_ID as an id, display metrics with and
 * without system bars, and a tall-screen check built on the real metrics. getDisplay supplies the
 * default display, and both metrics methods fall back to the resources' metrics when no
 * WindowManager is available.
 */
package com.ixrorel.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    /**
     * 设备标识：ANDROID_ID，取不到时用一个随机值
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fresh random UUID is made on each such call and not stored, so the fallback id differs
        // between calls.
        if (id == null || id.length() == 0)
            id = UUID.randomUUID().toString();
        return id;
    }

    /**
     * 可用显示区域大小
     */
    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getDisplay(context);
        if (display != null)
            display.getMetrics(metrics);
        else
            metrics.setTo(context.getResources().getDisplayMetrics());
        return metrics;
    }

    /**
     * 屏幕真实大小（含状态栏、导航栏）
     */
    public static DisplayMetrics getScreenRealSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getDisplay(context);
        if (display != null)
            display.getRealMetrics(metrics);
        else
            metrics.setTo(context.getResources().getDisplayMetrics());
        return metrics;
    }

    /**
     * 是否全面屏：屏幕高宽比大于 1.86
     */
    public static boolean isFullScreen(Context context) {
        DisplayMetrics metrics = getScreenRealSize(context);
        // Sorting the two sides makes the check independent of orientation: 1080x2340 gives 2.17
        // and counts, while 1080x1920 gives 1.78 and does not.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        // width > 0 avoids dividing by zero when the metrics are empty.
        return width > 0 && (float) height / width > 1.86f;
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? null : windowManager.getDefaultDisplay();
    }
}
