/*
 * Shows short toasts from any thread through one static Toast, cancelling the previous one so a
 * new message replaces it at once.
 */
package com.ixrorel.basic.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 全局提示：同一时间只显示一个 Toast，可在任意线程调用
 */
public class UIToast {

    private static Toast toast;

    public static void show(Context context, @StringRes int resId) {
        if (context == null)
            return;
        show(context, context.getString(resId));
    }

    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg))
            return;
        // The application context keeps the static toast from holding an Activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(appContext, msg);
        } else {
            // Off the main thread, the toast is posted to the main looper, because creating a
            // Toast needs a thread with a looper.
            new Handler(Looper.getMainLooper()).post(() -> showOnMain(appContext, msg));
        }
    }

    private static void showOnMain(Context context, String msg) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
