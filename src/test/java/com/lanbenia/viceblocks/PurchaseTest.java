/*
 * Runs Google Play purchases from the page against PlayBillingStandIn, bound as the billing
 * service. After doPurchase or buySubscription, the app stores a GoogleOrder and opens the store's
 * purchase screen. The test answers that screen by calling onActivityResult with request code
 * 10001. A purchase signed with the private half of the key set in Constant.base64EncodedPublicKey
 * is reported to the page, and its order status moves from 0 to 2. An unpaid subscription, or a
 * signature made with another key, shows the failure toast, leaves the status at 0 and sends no
 * doPurchase reply.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.android.vending.billing.PlayBillingStandIn;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.model.GoogleOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class PurchaseTest extends AppTestBase {

    /**
     * Set in launchWithStore and null until then, so every test that uses it starts with
     * launchWithStore.
     */
    private PlayBillingStandIn store;

    /** Starts the app with the store's billing service there, as on a device with Play. */
    private void launchWithStore() throws Exception {
        launchLoaded();
        store = new PlayBillingStandIn(activity);
        // The binding must exist before any purchase so that the app's bindService reaches this
        // store. The Play services package is installed for the same path.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(PlayBillingStandIn.COMPONENT, store);
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
    }

    /**
     * Package-visible and static so LoginTest can install the Play services package too.
     */
    static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /** Runs the page's purchase up to the store's purchase screen. */
    private ShadowActivity.IntentSenderRequest purchaseScreen(String orderSn) {
        // The wait covers both the order row and the screen request, since the purchase runs
        // asynchronously and either can come first.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null
                && GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, orderSn) != null);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    /**
     * developerPayload carries the order serial so the result can be matched to the stored
     * GoogleOrder.
     */
    private static String purchaseData(String orderSn) throws Exception {
        return new JSONObject().put("orderId", "GPA.1").put("productId", "gem_1").put("purchaseState", 0)
                .put("purchaseToken", "token-1").put("developerPayload", orderSn).toString();
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and encodes the result in Base64 without line breaks.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private void answer(Instrumentation.ActivityResult result) {
        // onActivityResult is called directly with 10001, the request code that purchaseScreen
        // returned.
        activity.onActivityResult(10001, result.getResultCode(), result.getResultData());
    }

    @Test
    public void aSignedPurchaseIsConsumedAndReported() throws Exception {
        launchWithStore();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key is stored before the purchase starts, as the X.509 bytes from getEncoded
        // in Base64 without wrapping.
        Constant.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        bridge().doPurchase("{\"triggerMode\":\"google_store\",\"uid\":\"u1\",\"data\":{\"order_sn\":\"SN-1\",\"third_product_id\":\"gem_1\"}}");
        assertEquals(10001, purchaseScreen("SN-1").requestCode);
        assertEquals(0, GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "SN-1").getOrderStatus());

        String data = purchaseData("SN-1");
        // setPurchase comes before finishPurchaseScreen so the screen's result carries this data
        // and signature.
        store.setPurchase(data, sign(keys, data));
        answer(store.finishPurchaseScreen());
        JSONObject reply = callback("doPurchase");
        assertEquals(0, reply.getInt("errorCode"));
        assertEquals("SN-1", reply.getJSONObject("data").getString("orderSn"));
        assertEquals("GPA.1", reply.getJSONObject("data").getString("tradeSeq"));
        GoogleOrder order = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "SN-1");
        // After the reply the order holds status 2 and the exact purchase data that was signed.
        assertEquals(2, order.getOrderStatus());
        assertEquals(data, order.getPurchaseData());
    }

    @Test
    public void anUnpaidSubscriptionIsNotMarkedBought() throws Exception {
        launchWithStore();
        bridge().buySubscription("{\"uid\":\"u1\",\"orderSn\":\"SN-2\",\"thirdProductId\":\"vip\"}");
        assertEquals(10001, purchaseScreen("SN-2").requestCode);

        // No purchase was set, so the screen's result carries none and the app shows the failure
        // toast.
        answer(store.finishPurchaseScreen());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("購買失敗。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "SN-2").getOrderStatus());
        assertNotEquals("doPurchase", lastCallback().optString("method"));
    }

    @Test
    public void aPurchaseWithAnotherKeysSignatureIsRefused() throws Exception {
        launchWithStore();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Constant.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        bridge().doPurchase("{\"triggerMode\":\"google_store\",\"uid\":\"u1\",\"data\":{\"order_sn\":\"SN-3\",\"third_product_id\":\"gem_1\"}}");
        purchaseScreen("SN-3");

        String data = purchaseData("SN-3");
        // The data is signed with the other key's private half, so it cannot match the public key
        // stored above.
        store.setPurchase(data, sign(other, data));
        answer(store.finishPurchaseScreen());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("購買失敗。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, "SN-3").getOrderStatus());
        assertNotEquals("doPurchase", lastCallback().optString("method"));
    }
}
