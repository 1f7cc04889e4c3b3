/*
 * Resolves app storage directories, creating each on demand with mkdirs and returning null when it
 * is missing and cannot be created. Cache-based folders live under the external cache dir, named
 * ones under getExternalFilesDir, and one sits at the top of shared external storage; callers must
 * handle a null return.
 */
package com.ixrorel.app.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileDirUtil {

    /**
     * 得到缓存文件夹
     */
    public static File tmpDir(Context context) {
        File file = new File(context.getExternalCacheDir(), "tmp");
        // exists is tested first because mkdirs returns false for a directory that already exists.
        if (!file.exists() && !file.mkdirs())
            return null;
        return file;
    }

    /**
     * 创作中心文件夹
     */
    public static File creakDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, hence the early
        // check.
        File file = context.getExternalFilesDir("creak");
        if (file == null)
            return null;
        if (!file.exists() && !file.mkdirs())
            return null;
        return file;
    }

    /**
     * 存放暂时操作文件的文件夹，短暂存在
     */
    public static File workspaceDIr(Context context) {
        File file = new File(context.getExternalCacheDir(), "workspace");
        if (!file.exists() && !file.mkdirs())
            return null;
        return file;
    }

    /**
     * 特效文件夹
     */
    public static File effectsDir(Context context) {
        File file = context.getExternalFilesDir("effects");
        if (file == null)
            return null;
        if (!file.exists() && !file.mkdirs())
            return null;
        return file;
    }

    /**
     * 多个视频操作文件夹
     */
    public static File mergeVideoDir() {
        // The path is the shared external storage root plus a fixed folder name, outside the app's
        // own directories.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/吱声");
        if (file == null)
            return null;
        if (!file.exists() && !file.mkdirs())
            return null;
        return file;
    }
}
