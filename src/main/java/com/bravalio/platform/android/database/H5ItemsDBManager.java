/*
 * Stores string key/value pairs in the h5_items table through the shared XinydDBManager obtained
 * for Constant.activity, with upsert, prefix lookup and delete by key. saveItem calls readItem
 * first to choose between update and insert, because key is the table's primary key and a second
 * insert of the same key would be rejected.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.H5ItemDBModel;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.List;

public class H5ItemsDBManager {

    private static final String TABLE_NAME = "h5_items";

    private static final String KEY = "key";
    private static final String VALUE = "value";

    public static void saveItem(String key, String value){
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY, key);
        contentValues.put(VALUE, value);

        // When the key is new, readItem also logs an error, so the first save of each new key
        // leaves one such log line.
        if(readItem(key) != null){
            xinydDBManager.update(Constant.activity, TABLE_NAME, contentValues, KEY + " = ?", new String[]{key});
        } else {
            xinydDBManager.insert(Constant.activity, TABLE_NAME, contentValues);
        }
    }

    public static List<H5ItemDBModel> readLikeItems(String key){
        List<H5ItemDBModel> items = new ArrayList<H5ItemDBModel>();

        XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);
        // The argument is a prefix: "cfg" becomes the pattern "cfg%", and an empty key gives "%",
        // which matches every row; a % or _ inside the key also acts as a wildcard.
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, KEY + " like ?", new String[]{key + "%"}, null);

        while (cursor.moveToNext()) {
            H5ItemDBModel item = new H5ItemDBModel();
            item.key = cursor.getString(cursor.getColumnIndex(KEY));
            item.value = cursor.getString(cursor.getColumnIndex(VALUE));
            items.add(item);
        }
        cursor.close();

        return items;
    }

    /**
     * Returns the value of the first matching row, or null when there is none; the cursor is
     * closed on both branches.
     */
    private static String readItem(String key){
        String value = null;

        XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, new String[]{VALUE}, KEY + " = ?", new String[]{key}, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex(VALUE));
            cursor.close();
        } else {
            cursor.close();
            XinydUtils.logE("readItem所取key无对应value");
        }

        return value;
    }

    public static void deleteItem(String key) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(Constant.activity);
        xinydDBManager.delete(Constant.activity, TABLE_NAME, KEY + " = ?", new String[]{key});
    }

}
