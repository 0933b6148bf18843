/*
 * Maps GoogleOrder objects to rows of the google_order table and back, through the process-wide
 * XinydDBManager. Every read and update matches rows by order_sn. toValues writes the same six
 * columns that getGoogleOrderByOrderSn reads.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bravalio.platform.android.model.GoogleOrder;

/**
 * Google Play orders in google_order, one row per order serial.
 */
public class GoogleOrderDBManager {

    private static final String TABLE_NAME = "google_order";

    /**
     * Returns null when no row has orderSn; with several matching rows, the first one the query
     * returns is used.
     */
    public static GoogleOrder getGoogleOrderByOrderSn(Context context, String orderSn) {
        Cursor cursor = XinydDBManager.getInstance(context).select(TABLE_NAME,
                new String[]{"user_id", "order_sn", "order_status", "purchase_data", "trade_seq", "extra"},
                "order_sn = ?", new String[]{orderSn}, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection above, and order_status is read as an int.
            return new GoogleOrder(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5));
        } finally {
            // The finally block closes the cursor on the null return too.
            cursor.close();
        }
    }

    /**
     * Adds a row without checking for one with the same serial; updateGoogleOrder is the call that
     * checks first.
     */
    public static void insertGoogleOrder(Context context, GoogleOrder order) {
        XinydDBManager.getInstance(context).insert(context, TABLE_NAME, toValues(order));
    }

    /**
     * Updates the row of the order's serial, and stores the order when the table has no such row.
     */
    public static void updateGoogleOrder(Context context, GoogleOrder order) {
        XinydDBManager manager = XinydDBManager.getInstance(context);
        // update returns the number of rows matched, and 0 means no row has this serial, so the
        // order is inserted. For example, the first call for a new serial inserts, and later calls
        // update that row.
        if (manager.update(context, TABLE_NAME, toValues(order), "order_sn = ?", new String[]{order.getOrderSn()}) == 0) {
            manager.insert(context, TABLE_NAME, toValues(order));
        }
    }

    private static ContentValues toValues(GoogleOrder order) {
        ContentValues values = new ContentValues();
        values.put("user_id", order.getUserId());
        values.put("order_sn", order.getOrderSn());
        values.put("order_status", order.getOrderStatus());
        values.put("purchase_data", order.getPurchaseData());
        values.put("trade_seq", order.getTradeSeq());
        values.put("extra", order.getExtra());
        return values;
    }
}
