/*
 * Builds each table's CREATE statement from the table class's KEYS and TYPE arrays on first open,
 * and on any version change drops all three tables and builds them again. The other methods take
 * the table name and column names from the caller, so DeviceInfo, BlackList and SceneInfo share
 * this one helper. Rows are found by their id column or, in one overload, by their address column.
 */
package com.Galdarex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类名：MyDBHelper
 * 作用：打开数据库，建立 DeviceInfo、BlackList、SceneInfo 三张表，并为三个表类提供增删改查。
 * Values are always passed as parameters.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, DeviceInfo.TABLE_NAME, DeviceInfo.KEYS, DeviceInfo.TYPE);
        createTable(db, BlackList.TABLE_NAME, BlackList.KEYS, BlackList.TYPE);
        createTable(db, SceneInfo.TABLE_NAME, SceneInfo.KEYS, SceneInfo.TYPE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on a version change, because onCreate then rebuilds the tables
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + DeviceInfo.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BlackList.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SceneInfo.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Keys and types pair by index, so types needs at least as many entries as keys; for example,
     * keys {a, b} with types {X, Y} gives CREATE TABLE t (a X, b Y).
     */
    private static void createTable(SQLiteDatabase db, String table, String[] keys, String[] types) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) sql.append(", ");
            sql.append(keys[i]).append(' ').append(types[i]);
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * The caller owns the returned cursor and must close it; the same holds for both get methods.
     */
    public Cursor getAll(String table, String[] columns) {
        return getReadableDatabase().query(table, columns, null, null, null, null, null);
    }

    /**
     * Returns the new row's id.
     */
    public int add(String table, String[] keys, Object[] values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keys.length; i++) put(cv, keys[i], values[i]);
        // insert reports -1 when the row can't be added. The long row id is narrowed to int, the
        // type the other methods use to look rows up by id.
        return (int) getWritableDatabase().insert(table, null, cv);
    }

    public void alterByID(String table, int id, String key, Object value) {
        ContentValues cv = new ContentValues();
        put(cv, key, value);
        getWritableDatabase().update(table, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Keys and values pair by index, and every pair must match. Values are text, so a number is
     * passed as "2". The cursor is closed here, before the answer is returned.
     */
    public boolean checkIfExist(String table, String[] keys, String[] values) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) where.append(" AND ");
            where.append(keys[i]).append(" = ?");
        }
        Cursor c = getReadableDatabase().query(table, new String[]{"id"}, where.toString(), values, null, null, null);
        boolean exist = c.moveToFirst();
        c.close();
        return exist;
    }

    public void deleteById(String table, int id) {
        getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * This overload suits only tables with an address column, and it returns every matching row.
     */
    public Cursor get(String table, String address, String[] keys) {
        return getReadableDatabase().query(table, keys, "address = ?", new String[]{address}, null, null, null);
    }

    public Cursor get(String table, int id, String[] keys) {
        return getReadableDatabase().query(table, keys, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Integers are stored as numbers, null as SQL NULL and anything else as its toString text, so
     * a Long 5 is stored as "5".
     */
    private static void put(ContentValues cv, String key, Object value) {
        if (value == null) cv.putNull(key);
        else if (value instanceof Integer) cv.put(key, (Integer) value);
        else cv.put(key, value.toString());
    }
}
