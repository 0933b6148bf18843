package com.bravalio.platform.android.database;

import android.content.ContentValues;

import com.bravalio.platform.android.Constant;

/**
 * Order serials of purchases made outside Google Play, kept in third_party_order.
 */
public class ThirdPartyOrderDBManager {

    public static void insertOrder(String orderSn) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        XinydDBManager.getInstance(Constant.activity).insert(Constant.activity, "third_party_order", values);
    }
}
