/*
 * Singleton for the user preferences file, built like SystemDefaults: getInstance creates one
 * instance under double-checked locking, and values persist only after init opens the file.
 */
package com.ixrorel.basic.cache;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 用户数据的 sp key
 */
@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess"})
public class UserDefaults extends SharedPreferencesBase {
    private static volatile UserDefaults sUserDefaults;
    private static final String SP_NAME = "USER_INFO";

    private UserDefaults() {
    }

    public synchronized static void init(@NonNull Context context) {
        getInstance().init(context, SP_NAME);
    }

    // The volatile field makes the instance created inside the lock visible to threads that skip
    // the lock after the first null check.
    public static UserDefaults getInstance() {
        if (sUserDefaults == null) {
            synchronized (UserDefaults.class) {
                if (sUserDefaults == null) {
                    sUserDefaults = new UserDefaults();
                }
            }
        }
        return sUserDefaults;
    }


}
