/*
 * Sends analytics events to AppsFlyer. initTracking starts the library with a fixed dev key and a
 * conversion listener that only logs, then enables uninstall tracking for the given sender ID. The
 * three event methods each build a parameter map and call trackEvent with Constant.activity.
 * Purchases are tagged with the fixed currency USD, and Constant.channel goes out as PARAM_10.
 * Exceptions are caught and printed, so a failed event never reaches the caller.
 */
package com.bravalio.platform.android;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class XinydAFTracking {

    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";

    public static void initTracking(Context activity, String senderID) {
        // All four callbacks only log; conversion and attribution data are neither stored nor
        // forwarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            @WorkerThread
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                XinydUtils.logE("onInstallConversionDataLoaded");
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                XinydUtils.logE("onInstallConversionFailure: " + errorMessage);
            }

            @Override
            @WorkerThread
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                XinydUtils.logE("onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                XinydUtils.logE("onAttributionFailure: " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, activity);
        AppsFlyerLib.getInstance().enableUninstallTracking(senderID);
    }

    /**
     * Revenue is added as given, even when null or empty. Type, transactionID and extra are added
     * only when non-empty.
     */
    public static void purchaseTracking(String revenue, String type, String transactionID, String extra) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(AFInAppEventParameterName.REVENUE, revenue);
            if (!TextUtils.isEmpty(type))
                map.put(AFInAppEventParameterName.CONTENT_TYPE, type);
            if (!TextUtils.isEmpty(transactionID))
                map.put(AFInAppEventParameterName.CONTENT_ID, transactionID);
            map.put(AFInAppEventParameterName.CURRENCY, "USD");
            if (!TextUtils.isEmpty(extra)) {
                map.put(AFInAppEventParameterName.PARAM_1, extra);
            }
            // Channel is added even when empty here, unlike the plain-event path of the String
            // form of tracking.
            map.put(AFInAppEventParameterName.PARAM_10, Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.PURCHASE, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes PARAM_10 into the caller's map, so the map must be mutable. A null map throws inside
     * the try, and the event is not sent.
     */
    public static void tracking(String eventName, Map<String, Object> map) {
        if (null == eventName || "".equals(eventName)) return;
        XinydUtils.logE("af tracking eventName: " + eventName);
        try {
            map.put(AFInAppEventParameterName.PARAM_10, Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, map);
            XinydUtils.logE(eventName + " tracking end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses extra as a JSON object. A null or malformed extra, or a null eventName reaching the
     * switch, throws inside the try and nothing is sent.
     */
    public static void tracking(String eventName, String extra) {
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject json = new JSONObject(extra);
            String revenue = json.optString("revenue", "");
            // An absent or empty revenue key makes this a plain event. Any other revenue value
            // makes it a purchase, and the other JSON keys are discarded.
            if (TextUtils.isEmpty(revenue)) {
                Iterator<String> keys = json.keys();
                // Values become af_param_1, af_param_2 and so on, in the order keys() returns
                // them, and the key names themselves are not sent. For example,
                // {"lv":"5","srv":"s1"} gives af_param_1=5 and af_param_2=s1 if the keys come back
                // in that order.
                int index = 1;
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    map.put("af_param_" + index, value);
                    index = index + 1;
                }
                if (!TextUtils.isEmpty(Constant.channel))
                    map.put(AFInAppEventParameterName.PARAM_10, Constant.channel);
                // Five names map to AppsFlyer's standard event types and return at once; any other
                // name falls through and is sent as given.
                switch (eventName) {
                    case "af_regist":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.COMPLETE_REGISTRATION, map);
                        return;
                    case "af_login":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LOGIN, map);
                        return;
                    case "af_level":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.LEVEL_ACHIEVED, map);
                        return;
                    case "af_tutorial":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.TUTORIAL_COMPLETION, map);
                        return;
                    case "af_invite":
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.INVITE, map);
                        return;
                }
                XinydUtils.logE("af tracking ----> " + eventName);
                AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, map);
            } else {
                // Only revenue, USD and channel are sent. The revenue is passed as the JSON
                // string, not as a number.
                map.put(AFInAppEventParameterName.REVENUE, json.optString("revenue", ""));
                map.put(AFInAppEventParameterName.CURRENCY, "USD");
                map.put(AFInAppEventParameterName.PARAM_10, Constant.channel);
                AppsFlyerLib.getInstance().trackEvent(Constant.activity, AFInAppEventType.PURCHASE, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
