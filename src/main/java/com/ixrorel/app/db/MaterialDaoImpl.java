/*
 * Implements MaterialDao over a RoomDatabase using Room's adapter classes. The constructor builds
 * an insertion adapter and a shared DELETE statement. The adapter's query writes all fifteen
 * Material_db columns, and its bind() fills the placeholders from a NewTemplateBean. insert() and
 * deleteAll() each run in their own transaction, which commits only when the statement completes
 * without throwing.
 */
package com.ixrorel.app.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.ixrorel.app.bean.NewTemplateBean;

/**
 * MaterialDao 的实现，与 MaterialRoomDatabase_Impl 一样按 Room 生成代码的方式写成（构建中没有 room-compiler）
 */
@SuppressWarnings("unchecked")
public class MaterialDaoImpl implements MaterialDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNewTemplateBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MaterialDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that clashes on a key overwrite the existing row.
    this.__insertionAdapterOfNewTemplateBean = new EntityInsertionAdapter<NewTemplateBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Material_db`(`id`,`appId`,`name`,`alias`,`summary`,`resourceType`,`channel`,`version`,`status`,`downloadUrl`,`md5Sum`,`updateTime`,`createTime`,`localPath`,`netposition`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewTemplateBean value) {
        // Placeholder indexes are 1-based and must match the column order in createQuery().
        // Numeric fields are bound as longs.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAppId());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getAlias());
        bindString(stmt, 5, value.getSummary());
        bindString(stmt, 6, value.getResourceType());
        bindString(stmt, 7, value.getChannel());
        bindString(stmt, 8, value.getVersion());
        stmt.bindLong(9, value.getStatus());
        bindString(stmt, 10, value.getDownloadUrl());
        bindString(stmt, 11, value.getMd5Sum());
        stmt.bindLong(12, value.getUpdateTime());
        stmt.bindLong(13, value.getCreateTime());
        bindString(stmt, 14, value.getLocalPath());
        stmt.bindLong(15, value.getNetPosition());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Material_db";
        return _query;
      }
    };
  }

  /**
   * Maps a null field to SQL NULL, because bindString needs a non-null value.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(NewTemplateBean template) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewTemplateBean.insert(template);
      // Without setTransactionSuccessful(), endTransaction() rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired for each call and released in finally, after the
    // transaction ends, so the next deleteAll() can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
