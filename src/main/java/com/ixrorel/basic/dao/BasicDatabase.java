/*
 * Maps plain objects to and from SQLite rows by reflection, with @Orm-annotated fields naming the
 * columns. Writes read each annotated field through its public getter and store the value as text.
 * Reads build the class with its no-argument constructor and call setters with cursor values
 * chosen by field type. Subclasses must assign mHelper before any call. Every public method opens
 * a database from it and closes both the database and the helper before returning.
 */
package com.ixrorel.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * sql数据基类
 */
public class BasicDatabase {

    /**
     * 数据库帮助类
     */
    protected SQLiteOpenHelper mHelper;

    /**
     * Returns the row id from insert, which is -1 when the insert fails or when the database was
     * not open.
     */
    public <T> long addObject(String tableName, T object) {

        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (!db.isOpen())
            return -1;

        try {
            return db.insert(tableName, null, getContentValues(object));
        } finally {
            db.close();
            mHelper.close();
        }
    }

    /**
     * 数据库批量插入用户信息
     *
     * @param list 需要插入的集合
     * @param <T>  类
     * @return 成功插入的信息数量
     */
    public <T> long addObjects(String tableName, List<T> list) {

        // count rises only for inserts that return a positive row id. Objects with no annotated
        // values are skipped instead of being inserted as empty rows.
        int count = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        if (!db.isOpen())
            return -1;

        try {
            // All inserts share one transaction, so they are committed together once
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            for (T t : list) {
                ContentValues contentValues = getContentValues(t);
                if (contentValues.size() != 0) {
                    if (db.insert(tableName, null, contentValues) > 0)
                        count++;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
            mHelper.close();
        }
        return count;
    }

    /**
     * Returns the number of rows that update changed, or -1 when the database is not open;
     * whereArgs fill the ? placeholders in whereClause.
     */
    public <T> int updateObject(String tableName, T object, String whereClause, String... whereArgs) {
        int i = -1;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (!db.isOpen())
            return i;

        try {
            i = db.update(tableName, getContentValues(object), whereClause, whereArgs);
        } finally {
            db.close();
            mHelper.close();
        }
        return i;
    }

    /**
     * Returns null both when the database is not open and when no row matches, so callers must
     * check for null rather than for an empty list. Rows that fail to parse are dropped, so the
     * list can be shorter than the cursor count.
     */
    @Nullable
    public <T> List<T> getObjects(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, Class<T> clazz) {

        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (!db.isOpen())
            return null;

        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor.getCount() <= 0)
                return null;

            List<T> tList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                T t = parseT(cursor, clazz);
                if (t == null)
                    continue;
                tList.add(t);
            }
            return tList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            mHelper.close();
        }
    }

    /**
     * Getter names come from field names: field userName gives getUserName. A field whose getter
     * is missing or throws is left out. Only fields declared on the object's own class are read.
     */
    private <T> ContentValues getContentValues(T t) {
        long time = System.currentTimeMillis();
        Class<?> aClass = t.getClass();
        Field[] fields = aClass.getDeclaredFields();
        ContentValues contentValues = new ContentValues();
        for (Field field : fields) {
            Orm orm = field.getAnnotation(Orm.class);
            if (orm == null)
                continue;

            String name = field.getName();
            String methodName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
            try {

                Method method = aClass.getMethod(methodName);
                // A null getter result is stored as null for that column.
                Object value = method.invoke(t);
                // Every value, numbers included, is stored through toString, so 42L becomes the
                // string "42".
                contentValues.put(orm.value(), value == null ? null : value.toString());

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        time -= System.currentTimeMillis();
        return contentValues;
    }

    /**
     * Returns null when construction or any setter lookup or call fails, which makes getObjects
     * skip that row.
     */
    @Nullable
    private <T> T parseT(Cursor cursor, Class<T> clazz) {
        T t = null;
        try {
            t = clazz.newInstance();
            Field[] fields = clazz.getDeclaredFields();

            for (Field field : fields) {
                Orm orm = field.getAnnotation(Orm.class);
                if (orm == null)
                    continue;
                String name = field.getName();
                // For a field age of type int this looks up setAge(int), so the setter's parameter
                // type must match the field type exactly.
                String methodName = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
                Method method = clazz.getMethod(methodName, field.getType());
                // Cases match Class.toString text, "class java.lang.String" for String and bare
                // names for primitives. A field of any other type keeps its default value.
                switch (field.getType().toString()) {
                    case "class java.lang.String":
                        method.invoke(t, cursor.getString(cursor.getColumnIndex(orm.value())));
                        break;
                    case "long":
                        method.invoke(t, cursor.getLong(cursor.getColumnIndex(orm.value())));
                        break;
                    case "int":
                        method.invoke(t, cursor.getInt(cursor.getColumnIndex(orm.value())));
                        break;
                    case "float":
                        method.invoke(t, cursor.getFloat(cursor.getColumnIndex(orm.value())));
                        break;
                    case "double":
                        method.invoke(t, cursor.getDouble(cursor.getColumnIndex(orm.value())));
                        break;
                    case "short":
                        method.invoke(t, cursor.getShort(cursor.getColumnIndex(orm.value())));
                        break;
                }
            }
            return t;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
