/*
 * Checks what the page and the platform keep on the device. That covers the item store behind
 * saveItemAsync, readItemAsync and deleteItemAsync, and the third_party_order table that
 * saveOrderSn writes. It also covers GoogleOrderDBManager.updateGoogleOrder, which inserts an
 * order the google_order table lacks and later changes it in place.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.android.model.GoogleOrder;

import org.junit.Test;

public class StorageTest extends AppTestBase {

    @Test
    public void pageItemsRoundTripThroughTheBridge() throws Exception {
        launchLoaded();
        bridge().saveItemAsync("{\"key\":\"user\",\"value\":\"1\"}");
        bridge().saveItemAsync("{\"key\":\"user_2\",\"value\":\"2\"}");
        bridge().saveItemAsync("{\"key\":\"user\",\"value\":\"3\"}");
        // Input that is not JSON is dropped and leaves the stored items as they were.
        bridge().saveItemAsync("not json");
        bridge().readItemAsync("{\"key\":\"user\"}");
        // Reading "user" also returns "user_2", so the read matches more than the exact key. The
        // second save of "user" replaced 1 with 3.
        assertEquals("{\"user\":\"3\",\"user_2\":\"2\"}", callback("readItemAsync").toString());

        // Deleting "user" removes only that key, and "user_2" stays.
        bridge().deleteItemAsync("{\"key\":\"user\"}");
        bridge().readItemAsync("{\"key\":\"other\"}");
        assertEquals("{}", callback("readItemAsync").toString());
        bridge().readItemAsync("{\"key\":\"user\"}");
        assertEquals("{\"user_2\":\"2\"}", callback("readItemAsync").toString());

        // The value is JSON text containing a backslash. It comes back as the same string with its
        // escaping unchanged.
        bridge().saveItemAsync("{\"key\":\"hero\",\"value\":\"{\\\"g\\\":\\\"a\\\\\\\\b\\\"}\"}");
        bridge().readItemAsync("{\"key\":\"hero\"}");
        assertEquals("{\"g\":\"a\\\\b\"}", callback("readItemAsync").getString("hero"));
    }

    @Test
    public void saveOrderSnKeepsTheOrder() throws Exception {
        launchLoaded();
        bridge().saveOrderSn("{\"orderSn\":\"SN-7\"}");
        Cursor cursor = XinydDBManager.getInstance(activity).select("third_party_order", new String[]{"order_sn"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("SN-7", cursor.getString(0));
        // One save leaves exactly one row.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void googleOrderUpdateStoresAnOrderTheTableLacks() throws Exception {
        launchLoaded();
        assertNull(GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "G-1"));
        // An order missing from the table is inserted by the update, keeping status 1.
        GoogleOrderDBManager.updateGoogleOrder(activity, new GoogleOrder("u", "G-1", 1, "{}", "T-1", ""));
        assertEquals(1, GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "G-1").getOrderStatus());

        GoogleOrder order = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "G-1");
        order.setOrderStatus(2);
        // The second update changes the status and keeps tradeSeq. It still leaves a single row,
        // so the order is rewritten rather than added again.
        GoogleOrderDBManager.updateGoogleOrder(activity, order);
        GoogleOrder stored = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "G-1");
        assertEquals(2, stored.getOrderStatus());
        assertEquals("T-1", stored.getTradeSeq());
        Cursor cursor = XinydDBManager.getInstance(activity).select("google_order", null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
