/*
 * Wraps one lazily opened private SharedPreferences file behind typed get, set, contains and
 * remove calls. Subclasses call init with a context and a file name. Until then sp is null, so
 * writes are dropped, reads return their default and contains returns false. Writes go through
 * apply, which queues them asynchronously instead of committing synchronously.
 */
package com.ixrorel.basic.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * SharedPreferences 存储的基类，使用需要继承
 */
class SharedPreferencesBase {
    @Nullable
    private SharedPreferences sp;

    SharedPreferencesBase() {
    }

    /**
     * Only the first call opens a file; later calls, even with a different name, keep the one
     * already opened.
     */
    synchronized void init(@NonNull Context context, @NonNull String name) {
        if (sp == null) {
            sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    // 设置值
    public void setValue(@NonNull String key, String value) {
        if (sp != null) {
            // Each setter applies its own editor, so several values set in a row are separate
            // writes, not one batch.
            sp.edit().putString(key, value).apply();
        }
    }

    // 设置值
    public void setValue(@NonNull String key, long value) {
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    // 设置值
    public void setValue(@NonNull String key, boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    // 获取值
    public String getValue(@NonNull String key, @NonNull String def) {
        return sp != null ? sp.getString(key, def) : def;
    }

    // 获取值
    public long getValue(@NonNull String key, long def) {
        return sp != null ? sp.getLong(key, def) : def;
    }

    // 获取值
    public boolean getValue(@NonNull String key, boolean def) {
        return sp != null ? sp.getBoolean(key, def) : def;
    }

    // 是否包含某个key
    public boolean contains(@NonNull String key) {
        return sp != null && sp.contains(key);
    }

    // 删除某个
    public void remove(@NonNull String key) {
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    // 删除所有
    public void removeAll() {
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }
}
