/*
 * Tracks foreground state and the last resumed Activity in static fields, so every instance shares
 * them. The values only change once an instance is registered for activity lifecycle callbacks.
 */
package com.ixrorel.basic.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听应用前后台状态：有 Activity 处于 started 状态时为前台
 */
public class ApplicationStatusHandler implements Application.ActivityLifecycleCallbacks {

    private static int startedCount;

    private static Activity currentActivity;

    /**
     * 应用是否在前台
     */
    public static boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * 当前最上层的 Activity，没有时为 null
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts activities started but not yet stopped; during a transition two activities can
        // overlap, so only a count of 0 means background.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from dropping below zero when a stop arrives without a counted
        // start.
        if (startedCount > 0)
            startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the tracked activity itself is destroyed; pausing or stopping leaves
        // it set.
        if (currentActivity == activity)
            currentActivity = null;
    }
}
