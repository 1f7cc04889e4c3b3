/*
 * Reads and copies draft project folders. The three read methods share readJson, which parses one
 * JSON file in a project directory with Gson and returns null when the file is absent or
 * unreadable. copyToCache copies a whole project directory into the recording workspace through
 * the recursive copyDir, and delete removes a file or a whole tree.
 */
package com.ixrorel.app.tool.project;

import android.content.Context;

import com.ixrorel.app.bean.record.ProjectConfig;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackFiles;
import com.ixrorel.app.library.storage.ProjectPathHelper;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 草稿项目文件：每个项目目录下 config.json（ProjectConfig）、tracks.json（音轨文件列表）、
 * publish.json（PublishBean）以及音轨的音频与波形文件
 */
public class ProjectCacheManager {

    private static final String FILE_CONFIG = "config.json";
    private static final String FILE_TRACKS = "tracks.json";
    private static final String FILE_PUBLISH = "publish.json";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * the lock is taken only while the instance is still null.
     */
    private static volatile ProjectCacheManager instance;

    public static ProjectCacheManager getInstance() {
        if (instance == null) {
            synchronized (ProjectCacheManager.class) {
                if (instance == null) {
                    instance = new ProjectCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 读取项目信息，读不到时返回 null
     */
    public ProjectConfig readConfig(File projectDir) {
        return readJson(new File(projectDir, FILE_CONFIG), ProjectConfig.class);
    }

    /**
     * 读取音轨文件列表，读不到时返回 null
     */
    public List<VoiceTrackFiles> readTracks(File projectDir) {
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose to erasure.
        Type type = new TypeToken<List<VoiceTrackFiles>>() {
        }.getType();
        return readJson(new File(projectDir, FILE_TRACKS), type);
    }

    /**
     * 读取发布信息，读不到时返回 null
     */
    public PublishBean readPublishBean(File projectDir) {
        return readJson(new File(projectDir, FILE_PUBLISH), PublishBean.class);
    }

    /**
     * 把草稿复制到录制工作目录，之后从工作目录继续编辑
     */
    public boolean copyToCache(Context context, String userId, long projectId) {
        File projectDir = ProjectPathHelper.getProjectDir(context, userId, projectId);
        File workspace = FileDirUtil.workspaceDIr(context);
        // Fails without copying when there is no workspace or the project directory does not
        // exist.
        if (workspace == null || !projectDir.isDirectory()) {
            return false;
        }
        try {
            // Files are copied into the workspace itself. Same-named files are overwritten and
            // other files there are left in place. An IOException midway leaves a partial copy and
            // returns false.
            copyDir(projectDir, workspace);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或整个目录
     */
    public void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted depth-first, before the directory itself, because File.delete does
        // not remove a non-empty directory. listFiles is null for plain files, and delete results
        // are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private <T> T readJson(File file, Type type) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GsonUtil.createGson().fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void copyDir(File from, File to) throws IOException {
        if (!to.exists() && !to.mkdirs()) {
            throw new IOException("cannot create " + to);
        }
        File[] children = from.listFiles();
        // listFiles returns null when the source is not a readable directory; the target directory
        // has already been created by this point.
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
                continue;
            }
            try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }
}
