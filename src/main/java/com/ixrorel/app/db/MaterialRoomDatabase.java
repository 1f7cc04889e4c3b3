/*
 * Provides one shared Room database, stored in a file named "Material_db" with NewTemplateBean as
 * its only entity, and hands out its MaterialDao. getInstance builds the database on the first
 * call and returns the same object on every later call.
 */
package com.ixrorel.app.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixrorel.app.bean.NewTemplateBean;

/**
 * Raising the version without a migration makes fallbackToDestructiveMigration drop and recreate
 * the tables, and the stored rows are lost.
 */
@Database(entities = {NewTemplateBean.class}, version = 2, exportSchema = false)
public abstract class MaterialRoomDatabase extends RoomDatabase {
    private static volatile MaterialRoomDatabase instance = null;
    private static RoomDatabase.Callback openCallback = new RoomDatabase.Callback() {
        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };
    static MaterialRoomDatabase getInstance(Context context) {
        // The volatile field lets later calls skip the lock, and the second null check stops two
        // threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (MaterialRoomDatabase.class) {
                if (instance == null) {
                    // The application context is used so the database does not keep the caller's
                    // Activity alive.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            MaterialRoomDatabase.class,
                            "Material_db"
                    ).fallbackToDestructiveMigration()
                            .addCallback(openCallback)
                            .build();
                }
            }
        }
        return instance;
    }
    public abstract MaterialDao materialDao();

}
