/*
 * Exposes native features to the game page running in a WebView, because every public method
 * carries @JavascriptInterface. Each method receives one string from the page and logs it. It then
 * passes the string on unchanged to MicroEndUtils, parses it as JSON to pull out named fields, or
 * ignores it. Parse failures and missing required keys raise JSONException, which is caught and
 * logged, so a bad payload produces a log line instead of an error in the page. Key-value items go
 * straight to H5ItemsDBManager; all other work goes through MicroEndUtils. WebView runs these
 * methods on its own background thread, not on the UI thread.
 */
package com.bravalio.platform.android.microend;

import android.webkit.JavascriptInterface;

import com.bravalio.platform.android.database.H5ItemsDBManager;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptCallNavite {

    @JavascriptInterface
    public void hideLoading(String params){
        XinydUtils.logE("hideLoading start,params:"+params);
        // The params string is logged and otherwise ignored, as it is in several argument-less
        // calls below.
        MicroEndUtils.hideLoading();
    }

    @JavascriptInterface
    public void getDeviceInfo(String params){
        XinydUtils.logE("getDeviceInfo start,params:"+params);
        MicroEndUtils.getDeviceInfo();
    }

    @JavascriptInterface
    public void getGamePackageInfo(String params){
        XinydUtils.logE("getGamePackageInfo start,params:"+params);
        MicroEndUtils.getGamePackageInfo();
    }

    @JavascriptInterface
    public void saveItemAsync(String params){
        XinydUtils.logE("saveItemAsync start,params:"+params);
        // Expects an object such as {"key":"k","value":"v"}; getString throws when either key is
        // missing, so nothing is saved in that case.
        try {
            JSONObject jsonObject = new JSONObject(params);
            H5ItemsDBManager.saveItem(jsonObject.getString("key"),jsonObject.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("saveItemAsync failed.");

        }
    }

    @JavascriptInterface
    public void readItemAsync(String params){
        XinydUtils.logE("readItemAsync start,params:"+params);
        try {
            // Only "key" is read. The method is void, so the page gets nothing back from this call
            // itself.
            JSONObject jsonObject = new JSONObject(params);
            MicroEndUtils.readItemAsync(jsonObject.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("readItemAsync failed.");

        }
    }

    @JavascriptInterface
    public void deleteItemAsync(String params){
        XinydUtils.logE("deleteItemAsync start,params:"+params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            H5ItemsDBManager.deleteItem(jsonObject.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("deleteItemAsync failed.");

        }
    }

    @JavascriptInterface
    public void doAfterLogin(String params){
        XinydUtils.logE("doAfterLogin start,params:"+params);
        MicroEndUtils.doAfterLogin();
    }

    @JavascriptInterface
    public void tpLogin(String params){
        XinydUtils.logE("tpLogin start,params:"+params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Only google, fb and line are accepted here, fewer than the codes
            // XinydThirdPartyUtils.login handles. Any other code falls out of the switch and is
            // only logged. A missing tpCode throws and ends up in the catch.
            switch (jsonObject.getString("tpCode")){
                case "google":
                    MicroEndUtils.googleLogin();
                    return;
                case "fb":
                    MicroEndUtils.facebookLogin();
                    return;
                case "line":
                    MicroEndUtils.lineLogin();
                    return;
            }
            XinydUtils.logE("tpLogin failed.no tpCode as "+jsonObject.getString("tpCode"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("tpLogin failed.");
        }
    }

    @JavascriptInterface
    public void doPurchase(String params){
        XinydUtils.logE("doPurchase start,params:"+params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Both "data" (an object) and "triggerMode" are required; if either is missing, no
            // purchase starts.
            JSONObject data = jsonObject.getJSONObject("data");
            switch (jsonObject.getString("triggerMode")){
                case "google_store":
                    // For google_store, uid comes from the top level and order_sn and
                    // third_product_id come from inside data. optString turns missing keys into
                    // empty strings. For example,
                    // {"triggerMode":"google_store","uid":"7","data":{"order_sn":"A1","third_product_id":"p"}}
                    // calls googlePayNative("7","A1","p").
                    MicroEndUtils.googlePayNative(
                            jsonObject.optString("uid"),
                            data.optString("order_sn"),
                            data.optString("third_product_id")
                    );
                    return;
            }
            // Every other trigger mode opens a pay window with data re-serialized to JSON text and
            // the mode name.
            MicroEndUtils.openPayWindow(data.toString(),jsonObject.getString("triggerMode"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("doPurchase failed.");
        }
    }

    @JavascriptInterface
    public void buySubscription(String params){
        XinydUtils.logE("buySubscription start,params:"+params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Unlike doPurchase, the keys are top-level and camelCase (orderSn, thirdProductId),
            // and no key is required. Only an unparsable params string reaches the catch.
            MicroEndUtils.googlePayNative(
                    jsonObject.optString("uid",""),
                    jsonObject.optString("orderSn"),
                    jsonObject.optString("thirdProductId"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("buySubscription failed.");
        }
    }

    @JavascriptInterface
    public void pushNotification(String params){
        XinydUtils.logE("pushNotification start,params:"+params);
        // The raw string goes through unparsed; the handling methods from here to the end either
        // forward params as-is or ignore it.
        MicroEndUtils.pushLocalNotification(params);

    }

    @JavascriptInterface
    public void clearNotification(String params){
        XinydUtils.logE("clearNotification start,params:"+params);
        MicroEndUtils.clearLocalNotification();
    }

    @JavascriptInterface
    public void getFacebookFanCount(String params){
        XinydUtils.logE("getFacebookFanCount start,params:"+params);
        MicroEndUtils.getFacebookFanCount();
    }

    @JavascriptInterface
    public void translateFrontend(String params){
        XinydUtils.logE("translateFrontend start,params:"+params);
        MicroEndUtils.getTranslateFrontend(params);
    }

    @JavascriptInterface
    public void setLanguage(String params){
        XinydUtils.logE("setLanguage start,params:"+params);
        MicroEndUtils.setLanguage(params);
    }

    @JavascriptInterface
    public void fbShare(String params){
        XinydUtils.logE("fbShare start,params:"+params);
        MicroEndUtils.fbShare(params);
    }

    @JavascriptInterface
    public void consoleLog(String params){
        XinydUtils.logE("consoleLog start,params:"+params);
        MicroEndUtils.consoleLog(params);
    }

    @JavascriptInterface
    public void consoleError(String params){
        XinydUtils.logE("consoleError start,params:"+params);
        MicroEndUtils.consoleError(params);
    }

    @JavascriptInterface
    public void consoleWarn(String params){
        XinydUtils.logE("consoleWarn start,params:"+params);
        MicroEndUtils.consoleWarn(params);
    }

    @JavascriptInterface
    public void openBrowser(String params){
        XinydUtils.logE("openBrowser start,params:"+params);
        MicroEndUtils.openBrowser(params);
    }

    @JavascriptInterface
    public void getAppBasicInfo(String params){
        XinydUtils.logE("getAppBasicInfo start,params:"+params);
        MicroEndUtils.getAppBasicInfo();
    }

    @JavascriptInterface
    public void saveOrderSn(String params){
        XinydUtils.logE("saveOrderSn start,params:"+params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString means a missing orderSn still calls saveOrderSn, with an empty string.
            MicroEndUtils.saveOrderSn(jsonObject.optString("orderSn"));
        } catch (JSONException e) {
            e.printStackTrace();
            XinydUtils.logE("saveOrderSn failed.");
        }
    }

    @JavascriptInterface
    public void exitGame(String params){
        XinydUtils.logE("exitGame start,params:"+params);
        MicroEndUtils.exitGame();
    }

    @JavascriptInterface
    public void afTracking(String params){
        XinydUtils.logE("afTracking start,params:"+params);
        MicroEndUtils.afTracking(params);
    }

    @JavascriptInterface
    public void copyToClipboard(String params){
        XinydUtils.logE("copyToClipboard start,params:"+params);
        MicroEndUtils.copyToClipboard(params);
    }

    @JavascriptInterface
    public void getCurrentVolume(String params){
        XinydUtils.logE("getCurrentVolume start,params:"+params);
        MicroEndUtils.getCurrentVolume();
    }

    @JavascriptInterface
    public void clearCacheFile(String params){
        XinydUtils.logE("clearCacheFile start,params:"+params);
        MicroEndUtils.clearCacheFile();
    }

    @JavascriptInterface
    public void pingURLs(String params){
        XinydUtils.logE("pingURLs start,params:"+params);
        // The raw string is passed unparsed, so its format is left to MicroEndUtils.pingURLs.
        MicroEndUtils.pingURLs(params);
    }
}
