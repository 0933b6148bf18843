/*
 * Checks the web purchase modes started through doPurchase. url opens a dialog whose WebView loads
 * the given address and whose button sends the doPurchase reply. url_post posts the pay_infos
 * fields other than post_url as a form to post_url. google_pay opens sdk_url in an outside
 * activity, while paypal with no data opens nothing. find walks the dialog's view tree to reach
 * the WebView and the Button.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebPayTest extends AppTestBase {

    /** Robolectric's web view keeps no POST; this one keeps the last. */
    @Implements(WebView.class)
    public static class PostKeepingWebView extends ShadowWebView {
        /**
         * Both fields hold the last post and stay null until postUrl is called.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View view, Class<T> type) {
        // The search is depth first. It returns the view itself if it matches, otherwise the first
        // match among the children in order, and null if there is none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void urlPurchaseOpensThePayWindowAndReportsItsClose() throws Exception {
        launchLoaded();
        bridge().doPurchase("{\"triggerMode\":\"url\",\"data\":{\"order_sn\":\"SN-1\",\"url\":\"http://pay.example/p?o=1\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog window = ShadowDialog.getLatestDialog();
        assertEquals("http://pay.example/p?o=1", shadowOf(find(window.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // The first Button in the window closes it. The reply then has errorCode 0 and triggerMode
        // "url".
        find(window.getWindow().getDecorView(), Button.class).performClick();
        JSONObject reply = callback("doPurchase");
        assertEquals(0, reply.getInt("errorCode"));
        assertEquals("url", reply.getString("triggerMode"));
    }

    @Test
    @Config(shadows = PostKeepingWebView.class)
    public void urlPostPurchasePostsTheFormToPostUrl() throws Exception {
        launchLoaded();
        // post_url sets the target and is left out of the body. The remaining fields are
        // form-encoded, so "x y" becomes "x+y".
        bridge().doPurchase("{\"triggerMode\":\"url_post\",\"data\":{\"pay_infos\":{\"post_url\":\"http://pay.example/post\",\"a\":\"1\",\"b\":\"x y\"}}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // Shadow.extract returns the PostKeepingWebView registered by @Config on this test.
        PostKeepingWebView posted = Shadow.extract(page);
        assertEquals("http://pay.example/post", posted.postedUrl);
        assertEquals("a=1&b=x+y", new String(posted.postedData, "UTF-8"));
    }

    @Test
    public void googlePayOpensTheSdkUrlOutsideTheApp() throws Exception {
        launchLoaded();
        bridge().doPurchase("{\"triggerMode\":\"google_pay\",\"data\":{\"sdk_url\":\"https://pay.example/sdk\"}}");
        // The outside activity is started after doPurchase returns, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/sdk", view.getDataString());

        bridge().doPurchase("{\"triggerMode\":\"paypal\",\"data\":{}}");
        // Idling the main looper runs any posted work first, so the checks show that paypal with
        // empty data opened neither a dialog nor an activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
