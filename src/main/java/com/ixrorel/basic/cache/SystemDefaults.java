/*
 * Process-wide singleton over the system preferences file. getInstance lazily creates one instance
 * with double-checked locking on the volatile field, and init must run before values are stored or
 * read.
 */
package com.ixrorel.basic.cache;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 系统数据的 sp key
 */
@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess"})
public class SystemDefaults extends SharedPreferencesBase {
    private static volatile SystemDefaults sSystemDefaults;
    private final static String SP_NAME = "yixia_app_sp";

    private SystemDefaults() {
    }

    // Repeated calls do no harm, because the base init opens the file only once.
    public synchronized static void init(@NonNull Context context) {
        getInstance().init(context, SP_NAME);
    }

    public static SystemDefaults getInstance() {
        if (sSystemDefaults == null) {
            synchronized (SystemDefaults.class) {
                if (sSystemDefaults == null) {
                    sSystemDefaults = new SystemDefaults();
                }
            }
        }
        return sSystemDefaults;
    }

}
