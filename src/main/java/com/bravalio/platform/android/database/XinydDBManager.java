package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One XinydSQLOpenHelper for the process; every table goes through these calls.
 */
public class XinydDBManager {

    private static XinydDBManager instance;

    private final XinydSQLOpenHelper helper;

    private XinydDBManager(Context context) {
        helper = new XinydSQLOpenHelper(context.getApplicationContext());
    }

    public static synchronized XinydDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new XinydDBManager(context);
        }
        return instance;
    }

    /**
     * A plain insert: a row that breaks a key or NOT NULL constraint is not stored and -1 is
     * returned.
     */
    public long insert(Context context, String table, ContentValues values) {
        return helper.getWritableDatabase().insert(table, null, values);
    }

    public int update(Context context, String table, ContentValues values, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * The caller closes the returned cursor.
     */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public int delete(Context context, String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
