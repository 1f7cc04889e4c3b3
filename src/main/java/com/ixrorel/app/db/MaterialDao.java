package com.ixrorel.app.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ixrorel.app.bean.NewTemplateBean;

/**
 * 素材表（Material_db）的访问接口
 */
@Dao
public interface MaterialDao {

    /**
     * 插入素材，id 相同时覆盖
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(NewTemplateBean template);

    /**
     * 清空素材
     */
    @Query("DELETE FROM Material_db")
    void deleteAll();
}
