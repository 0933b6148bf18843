package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the Play Store's in-app billing service and its purchase screen. It answers
 * unpaid: nothing is owned and the purchase screen comes back with nothing bought, unless a
 * test's own call to setPurchase hands it the purchase (data and signature) that the screen
 * returns. It makes no key and signs nothing. Registered for bindService by the host.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    private final Context context;
    /** Owned purchases: type, data, signature. */
    private final ArrayList<String[]> owned = new ArrayList<>();
    private String[] nextPurchase;
    private String lastBuyType = "inapp";

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** The purchase that the purchase screen returns next; for a test's own call only. */
    public void setPurchase(String purchaseData, String signature) {
        nextPurchase = new String[]{purchaseData, signature};
    }

    /**
     * What the purchase screen hands back: the purchase set by setPurchase, now owned, or a
     * cancelled screen with nothing bought.
     */
    public Instrumentation.ActivityResult finishPurchaseScreen() {
        Intent data = new Intent();
        if (nextPurchase == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        owned.add(new String[]{lastBuyType, nextPurchase[0], nextPurchase[1]});
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", nextPurchase[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", nextPurchase[1]);
        nextPurchase = null;
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        lastBuyType = type;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(COMPONENT.getPackageName())
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                skus.add(field(purchase[1], "productId"));
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
            String[] purchase = it.next();
            if (purchaseToken != null && purchaseToken.equals(field(purchase[1], "purchaseToken"))) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).optString(name);
        } catch (Exception e) {
            return "";
        }
    }
}
