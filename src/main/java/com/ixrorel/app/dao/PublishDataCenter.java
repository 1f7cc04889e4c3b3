/*
 * Keeps publish drafts in memory as a map keyed by id and persists them as one JSON file named
 * creaks in the workspace directory. The map is loaded once, when the lazily created singleton is
 * built, and it changes only through add, remove, or the live map from getAll. It is written back
 * only when cache is called, so changes made without a later cache are not on disk.
 */
package com.ixrorel.app.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 录制数据中心，单例模式
 *
 */
public class PublishDataCenter {

    /**
     * Stays an empty map when the file is missing or unreadable, or when it parses to null.
     */
    private ArrayMap<String, PublishBean> beans = new ArrayMap<>();

    private PublishDataCenter(Context context) {
        File file = new File(FileDirUtil.workspaceDIr(context), "creaks");
        if (!file.exists()) {
            return;
        }
        try (FileReader fileReader = new FileReader(file)) {
            Type type = new TypeToken<ArrayMap<String, PublishBean>>() {
            }.getType();
            ArrayMap<String, PublishBean> publishBeans = GsonUtil.createGson().fromJson(fileReader, type);
            if (publishBeans != null) {
                beans = publishBeans;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static PublishDataCenter dataCenter;

    /**
     * The context is used only on the first call, to locate the file, and later calls ignore it.
     */
    public static PublishDataCenter getInstance(Context context) {
        if (dataCenter == null) {
            synchronized (PublishDataCenter.class) {
                if (dataCenter == null) {
                    dataCenter = new PublishDataCenter(context);
                }
            }
        }
        return dataCenter;
    }

    /**
     * 添加
     *
     * @param bean 数据
     */
    public void add(PublishBean bean) {
        // The first insert wins: a bean whose id is already present is not replaced.
        if (!beans.containsKey(bean.getId())) {
            beans.put(bean.getId(), bean);
        }
    }

    /**
     * 获取
     *
     * @param id 数据
     */
    public PublishBean get(String id) {
        return beans.get(id);
    }

    /**
     * Returns the live map, so changes made by callers alter the data that cache writes.
     */
    public ArrayMap<String, PublishBean> getAll() {
        return beans;
    }

    /**
     * 删除
     *
     * @param id ID
     */
    public void remove(String id) {
        beans.remove(id);
    }

    /**
     * 数据缓存
     *
     * @param context context
     */
    public void cache(Context context) {
        // The old file is deleted first, and if deletion fails, cache returns without writing
        // anything. getBytes uses the platform default charset, which is UTF-8 on Android.
        File file = new File(FileDirUtil.workspaceDIr(context), "creaks");
        if (file.exists()) {
            if (!file.delete()) {
                return;
            }
        }
        try (OutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(GsonUtil.createGson().toJson(beans).getBytes());
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
