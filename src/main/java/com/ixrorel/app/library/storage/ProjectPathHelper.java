/*
 * Works out the folders used for drafts, templates and launch audio. Draft paths nest as
 * creakDir/draft/userId/projectId; for example user "42" and project 7 give creakDir/draft/42/7.
 */
package com.ixrorel.app.library.storage;

import android.content.Context;

import com.ixrorel.app.library.util.FileDirUtil;

import java.io.File;

/**
 * 草稿目录：创作目录（FileDirUtil.creakDir）下 draft/用户Id/项目Id；素材模板与启动声音目录
 */
public class ProjectPathHelper {

    /**
     * 用户的草稿目录，外部存储不可用时返回 null
     */
    public static File getDraftDir(Context context, String userId) {
        File creakDir = FileDirUtil.creakDir(context);
        if (creakDir == null) {
            return null;
        }
        // mkdirs also creates a missing creakDir/draft parent; if creation fails, the method
        // returns null.
        File file = new File(creakDir, "draft" + File.separator + userId);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file;
    }

    /**
     * 某个草稿项目的目录（不创建）
     */
    public static File getProjectDir(Context context, String userId, long projectId) {
        return new File(getDraftDir(context, userId), String.valueOf(projectId));
    }

    /**
     * 素材模板目录
     */
    public static File getTemplateDir(Context context) {
        // getExternalFilesDir can return null, and the mkdirs helper passes null through
        // unchanged.
        return mkdirs(context.getExternalFilesDir("template"));
    }

    /**
     * 启动声音目录
     */
    public static File getLaunchMediaDir(Context context) {
        return mkdirs(context.getExternalFilesDir("launch"));
    }

    /**
     * Creates the folder when it is absent and returns the same File, or null when given null.
     */
    private static File mkdirs(File file) {
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
