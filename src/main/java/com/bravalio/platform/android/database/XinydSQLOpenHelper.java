/*
 * Creates the local SQLite database file at version 1 with five tables, including the h5_items
 * table used for key/value storage.
 */
package com.bravalio.platform.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XinydSQLOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "xinyoudi.db";
    private static final int DATABASE_VERSION = 1;


    public XinydSQLOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // onCreate runs only when the database file does not yet exist, and IF NOT EXISTS keeps
        // each statement harmless when a table is already there.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS third_party_order(_id INTEGER PRIMARY KEY AUTOINCREMENT,order_sn TEXT)");
        // order_sn is UNIQUE here, so inserting a second row with the same order number fails.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS google_order(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,order_sn TEXT UNIQUE,order_status INTEGER,trade_seq TEXT,purchase_data TEXT,extra TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notification_feedback(feed_back_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT NOT NULL,body TEXT NOT NULL,time TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS permission_status(permission_name TEXT NOT NULL PRIMARY KEY,is_requested INTEGER NOT NULL)");
        // Making key the PRIMARY KEY is what H5ItemsDBManager.saveItem relies on when it updates
        // an existing key instead of inserting it again.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS h5_items(key TEXT NOT NULL PRIMARY KEY,value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
