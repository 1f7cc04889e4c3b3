/*
 * Stores search history in its own SQLite file, one row per type and text, and exposes each type's
 * list as LiveData. The open helper and the per-type LiveData map are static, so every repository
 * instance shares one database and one observable per type. getHistoryByType reads on the caller's
 * thread. insert() and delete() write on ThreadOffice's default executor, then query again and
 * post the new list to any observer of that type.
 */
package com.ixrorel.app.db;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixrorel.app.bean.search.SearchHistoryBean;
import com.ixrorel.basic.utils.ThreadOffice;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史仓库：按搜索类型存放在应用数据库中，最新的在前，同一类型下相同文字只保留一条
 */
public class SearchHistoryRepository {

    private static final String TABLE = "search_history";

    /**
     * Created by the first constructor call under the class lock and reused afterwards.
     */
    private static Helper helper;
    /**
     * 每个类型的历史，写入后重新查询并通知
     */
    private static final SparseArray<MutableLiveData<List<SearchHistoryBean>>> liveDatas = new SparseArray<>();

    public SearchHistoryRepository(Application application) {
        synchronized (SearchHistoryRepository.class) {
            if (helper == null) {
                helper = new Helper(application);
            }
        }
    }

    /**
     * 获取某类型的搜索历史，首次在当前线程读出，保证 getValue 不为空
     */
    public LiveData<List<SearchHistoryBean>> getHistoryByType(int type) {
        MutableLiveData<List<SearchHistoryBean>> liveData;
        // The map is guarded by its own lock, so concurrent callers get the same LiveData for a
        // type.
        synchronized (liveDatas) {
            liveData = liveDatas.get(type);
            if (liveData == null) {
                liveData = new MutableLiveData<>();
                liveDatas.put(type, liveData);
            }
        }
        // Queried synchronously on the calling thread. On the main thread setValue makes the list
        // visible immediately; other threads must use postValue.
        List<SearchHistoryBean> list = query(type);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(list);
        } else {
            liveData.postValue(list);
        }
        return liveData;
    }

    /**
     * 插入一条搜索历史
     */
    public void insert(SearchHistoryBean bean) {
        // Null beans and empty text are ignored without touching the database.
        if (bean == null || TextUtils.isEmpty(bean.getmContent())) {
            return;
        }
        ThreadOffice.getDefault().execute(() -> {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Deleting the old row before inserting gives repeated text a new, larger _id,
                // which moves it to the front. Example: "cat" stored at _id 3 and searched again
                // becomes _id 7 and sorts first.
                db.delete(TABLE, "type = ? AND content = ?", new String[]{String.valueOf(bean.getmType()), bean.getmContent()});
                ContentValues values = new ContentValues();
                values.put("type", bean.getmType());
                values.put("content", bean.getmContent());
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits both the delete and the insert, or neither.
                db.endTransaction();
            }
            // The refresh runs after the transaction ends, so the new query sees the committed
            // rows.
            refresh(bean.getmType());
        });
    }

    /**
     * 删除某类型的全部搜索历史
     */
    public void delete(int type) {
        ThreadOffice.getDefault().execute(() -> {
            helper.getWritableDatabase().delete(TABLE, "type = ?", new String[]{String.valueOf(type)});
            refresh(type);
        });
    }

    private void refresh(int type) {
        MutableLiveData<List<SearchHistoryBean>> liveData;
        synchronized (liveDatas) {
            liveData = liveDatas.get(type);
        }
        // Types that no caller has requested have no LiveData and are not queried again.
        if (liveData != null) {
            liveData.postValue(query(type));
        }
    }

    private List<SearchHistoryBean> query(int type) {
        List<SearchHistoryBean> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"type", "content"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new SearchHistoryBean(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context.getApplicationContext(), "search_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, content TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
