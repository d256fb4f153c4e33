/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores model objects in the app's SQLite database, one table per class (its name with "." as
 * "_"). A stored class needs an int field id, the auto-increment key; its String fields are the
 * other columns, and fields of other types are not stored.
 */
public class DbUtils {
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;
    private boolean debug;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens or creates the database; the listener hears of a version change of an existing one. */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = dbUtils.db.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            dbUtils.db.setVersion(dbVersion);
        }
        return dbUtils;
    }

    /** When on, each statement is logged. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Inserts the entity as a new row and sets its id. */
    public synchronized void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            Field id = type.getDeclaredField("id");
            id.setAccessible(true);
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            ContentValues values = new ContentValues();
            for (Field column : columns(type)) {
                create.append(", ").append(column.getName()).append(" TEXT");
                values.put(column.getName(), (String) column.get(entity));
            }
            log(create.append(')').toString());
            db.execSQL(create.toString());
            log("INSERT INTO " + table(type));
            id.setInt(entity, (int) db.insertOrThrow(table(type), "id", values));
        } catch (ReflectiveOperationException | SQLException e) {
            throw new DbException(e);
        }
    }

    /** The first stored row of the type, or null when none is stored. */
    public synchronized <T> T findFirst(Class<T> type) throws DbException {
        try {
            if (!exists(type)) return null;
            log("SELECT * FROM " + table(type) + " LIMIT 1");
            try (Cursor cursor = db.query(table(type), null, null, null, null, null, null, "1")) {
                if (!cursor.moveToFirst()) return null;
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                Field id = type.getDeclaredField("id");
                id.setAccessible(true);
                id.setInt(entity, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                for (Field column : columns(type)) {
                    int index = cursor.getColumnIndex(column.getName());
                    if (index >= 0) column.set(entity, cursor.getString(index));
                }
                return entity;
            }
        } catch (ReflectiveOperationException | SQLException | IllegalArgumentException e) {
            throw new DbException(e);
        }
    }

    /** Removes every stored row of the type; nothing happens for a type never stored. */
    public synchronized void deleteAll(Class<?> type) throws DbException {
        try {
            if (!exists(type)) return;
            log("DELETE FROM " + table(type));
            db.delete(table(type), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private boolean exists(Class<?> type) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{table(type)}) > 0;
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            columns.add(field);
        }
        return columns;
    }

    private void log(String sql) {
        if (debug) Log.d("DbUtils", sql);
    }
}
