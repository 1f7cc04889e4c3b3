/*
 * A thin wrapper that gets MaterialDao from MaterialRoomDatabase.getInstance for the given
 * application and forwards insert and delete-all calls to it unchanged.
 */
package com.ixrorel.app.db;

import android.app.Application;

import com.ixrorel.app.bean.NewTemplateBean;

/**
 * 素材数据仓库，经 MaterialRoomDatabase 读写素材表；须在子线程调用
 */
public class TemplateDao {

    private MaterialDao materialDao;

    public TemplateDao(Application application) {
        materialDao = MaterialRoomDatabase.getInstance(application).materialDao();
    }

    public void insert(NewTemplateBean template) {
        materialDao.insert(template);
    }

    public void deleteAll() {
        materialDao.deleteAll();
    }
}
