/*
 * Supplies the concrete MaterialRoomDatabase that Room loads. It builds the SQLite open helper,
 * whose delegate creates, drops and validates the Material_db table, and it also provides the
 * invalidation tracker that watches that table, a way to empty it, and a lazily created
 * MaterialDao. The delegate's schema, hashes and version 2 must agree with NewTemplateBean and the
 * @Database annotation.
 */
package com.ixrorel.app.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class MaterialRoomDatabase_Impl extends MaterialRoomDatabase {
  private volatile MaterialDao _materialDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash is written into room_master_table and compared when the file opens, to tell
    // whether the schema has changed. The second is the legacy hash that RoomOpenHelper also
    // accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must match the expected columns in
        // validateMigration exactly, or a migrated file would fail that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Material_db` (`id` INTEGER NOT NULL, `appId` INTEGER NOT NULL, `name` TEXT, `alias` TEXT, `summary` TEXT, `resourceType` TEXT, `channel` TEXT, `version` TEXT, `status` INTEGER NOT NULL, `downloadUrl` TEXT, `md5Sum` TEXT, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `localPath` TEXT, `netposition` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // A single master row keeps the identity hash that later opens compare against, and INSERT
        // OR REPLACE keeps it to one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3c84af4f8ef36fcfb323bcb842c24a9a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when the database is wiped, such as by fallbackToDestructiveMigration, before
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `Material_db`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the added callbacks, such as
        // the openCallback in MaterialRoomDatabase, receive onOpen.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column is given as name, type, not-null flag and primary-key position. id has
        // position 1 as the only key column, and every other column has 0. For example, if a
        // migration left netposition nullable, the table read from the file would differ and the
        // check below would throw.
        final HashMap<String, TableInfo.Column> _columnsMaterialDb = new HashMap<String, TableInfo.Column>(15);
        _columnsMaterialDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMaterialDb.put("appId", new TableInfo.Column("appId", "INTEGER", true, 0));
        _columnsMaterialDb.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMaterialDb.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
        _columnsMaterialDb.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
        _columnsMaterialDb.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0));
        _columnsMaterialDb.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsMaterialDb.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsMaterialDb.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMaterialDb.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0));
        _columnsMaterialDb.put("md5Sum", new TableInfo.Column("md5Sum", "TEXT", false, 0));
        _columnsMaterialDb.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsMaterialDb.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsMaterialDb.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsMaterialDb.put("netposition", new TableInfo.Column("netposition", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMaterialDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMaterialDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMaterialDb = new TableInfo("Material_db", _columnsMaterialDb, _foreignKeysMaterialDb, _indicesMaterialDb);
        final TableInfo _existingMaterialDb = TableInfo.read(_db, "Material_db");
        // Columns, foreign keys and indices are compared together, and any difference, even a
        // single flag, aborts with both schemas in the message.
        if (! _infoMaterialDb.equals(_existingMaterialDb)) {
          throw new IllegalStateException("Migration didn't properly handle Material_db(com.ixrorel.app.bean.NewTemplateBean).\n"
                  + " Expected:\n" + _infoMaterialDb + "\n"
                  + " Found:\n" + _existingMaterialDb);
        }
      }
    }, "3c84af4f8ef36fcfb323bcb842c24a9a", "46fd66bbf47c9ae2a59560bdae7a89b0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only Material_db, the single table, so observers of its queries are told when it
    // changes.
    return new InvalidationTracker(this, "Material_db");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below wait
    // on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so if it fails, endTransaction rolls it back and no
      // rows are removed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Material_db`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This still runs when the delete fails. The checkpoint copies the write-ahead log into the
      // main file, and the cursor is closed at once because only that side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // open. Otherwise it shrinks the file now that the rows are gone.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MaterialDao materialDao() {
    // The volatile field gives a fast path without the lock, and the re-check under
    // synchronized(this) keeps a single MaterialDaoImpl per database object.
    if (_materialDao != null) {
      return _materialDao;
    } else {
      synchronized(this) {
        if(_materialDao == null) {
          _materialDao = new MaterialDaoImpl(this);
        }
        return _materialDao;
      }
    }
  }
}
