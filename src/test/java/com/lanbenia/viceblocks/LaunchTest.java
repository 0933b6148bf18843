/*
 * Checks a launch from end to end. The game url the platform server returns is loaded into the
 * game web view, cookies saved for that page are restored, access from file URLs is off, and the
 * content frame stacks the web view, welcome image and loading text in that order. It also checks
 * that the device id holds across a relaunch, that a failure toast appears when no server answers,
 * and that pause, resume and a new intent each reach the page as callbacks.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.microend.MicroEnd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchLoadsTheServedGameUrlUnderTheWelcomeViews() throws Exception {
        String page = "http://127.0.0.1:18675/game/index.html";
        // A cookie the page had at the last pause comes back before the page loads.
        RuntimeEnvironment.getApplication().getSharedPreferences("xinyd_cookies", 0).edit().putString(page, "session=abc").commit();
        launchLoaded();

        assertEquals(page, shadowOf(MicroEnd.gameWebView).getLastLoadedUrl());
        // rootPath is the page url up to and including its last slash.
        assertEquals("http://127.0.0.1:18675/game/", MicroEnd.rootPath);
        assertTrue(CookieManager.getInstance().getCookie(page).contains("session=abc"));
        // A page from a file URL may not read other files or origins.
        assertFalse(MicroEnd.gameWebView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(MicroEnd.gameWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        FrameLayout content = activity.findViewById(R.id.content);
        // Children draw in order, so the welcome image and loading text cover the web view.
        assertEquals(3, content.getChildCount());
        assertSame(MicroEnd.gameWebView, content.getChildAt(0));
        assertSame(MicroEnd.welcomeImageView, content.getChildAt(1));
        assertSame(MicroEnd.loadingTextView, content.getChildAt(2));
        assertNotEquals("", Constant.deviceID);

        // The device id is kept across launches.
        String deviceID = Constant.deviceID;
        controller.pause().stop().destroy();
        launchLoaded();
        assertEquals(deviceID, Constant.deviceID);
    }

    @Test
    public void launchWithTheServerDownShowsTheFailureInTheAppsLanguage() throws Exception {
        // No server is started, so fetching the game url fails and the toast is posted from the
        // failed request. waitFor keeps idling the main looper until the toast shows.
        launch(false);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("獲取遊戲地址失敗，請檢查網絡後重試。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesThePage() throws Exception {
        launchLoaded();
        controller.pause();
        // onPause reaches the page with empty params.
        assertEquals(new org.json.JSONObject().toString(), callback("onPause").toString());
        controller.resume();
        callback("onRestart");
        // A new intent's frontend_params reaches the page as the data of sdkNotifactionReceived.
        // This is the same extra that a notification click sets.
        controller.newIntent(new Intent().putExtra("frontend_params", "{\"gift\":1}"));
        assertEquals("{\"gift\":1}", callback("sdkNotifactionReceived").getString("data"));
    }
}
