/*
 * Drives the androidApp bridge of a fully loaded app and checks what each call leaves behind:
 * hidden views, callbacks to the page with device and app facts, tracking log lines, the web cache
 * folder, files served to the web view and file-chooser results. Each test starts with
 * launchLoaded, so the game page is already loaded from the server's answer before the bridge is
 * used. The base class tears the app and server down after each test.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.microend.MicroEnd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

public class BridgeTest extends AppTestBase {

    @Test
    public void hideLoadingHidesTheWelcomeViews() throws Exception {
        launchLoaded();
        bridge().hideLoading("{}");
        // The views change in work posted to the main looper, and idling runs that work before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, MicroEnd.welcomeImageView.getVisibility());
        assertEquals(View.GONE, MicroEnd.loadingTextView.getVisibility());
    }

    @Test
    public void deviceInfoCarriesTheSdksDeviceId() throws Exception {
        launchLoaded();
        bridge().getDeviceInfo("{}");
        // callback waits until the page's last onAppCallback names getDeviceInfo, since the reply
        // can arrive after the bridge call returns.
        JSONObject info = callback("getDeviceInfo");
        assertEquals(Constant.deviceID, info.getString("deviceId"));
        assertEquals(Constant.XYD_SDK_VERSION, info.getString("sdkVersion"));
    }

    @Test
    public void appBasicInfoDescribesTheApp() throws Exception {
        launchLoaded();
        bridge().getAppBasicInfo("{}");
        JSONObject info = callback("getAppBasicInfo").getJSONObject("appInfo");
        assertEquals("android", info.getString("osType"));
        assertEquals(1, info.getInt("version"));
        assertEquals("com.lanbenia.viceblocks", info.getString("packageName"));
    }

    /**
     * The log is cleared first so that the first line under the AppsFlyer tag is the one this
     * event produced. params goes in as a JSON string nested inside the bridge's JSON argument.
     */
    private static String tracked(String event, String params) {
        ShadowLog.clear();
        bridge().afTracking(new JSONObject(Map.of("eventName", event, "params", params)).toString());
        return ShadowLog.getLogsForTag("AppsFlyer").get(0).msg;
    }

    @Test
    public void afTrackingMapsThePagesEvents() throws Exception {
        launchLoaded();
        // The expected lines show the mapping. Field a becomes af_param_1 and b becomes
        // af_param_2, and af_param_10 is added in all three cases. A revenue field turns level_5
        // into af_purchase with af_currency USD and af_revenue, dropping the other fields. Keys
        // print in string order, so af_param_10 comes before af_param_2.
        assertEquals("trackEvent af_login {af_param_1=x, af_param_10=standin}", tracked("af_login", "{\"a\":\"x\"}"));
        assertEquals("trackEvent af_purchase {af_currency=USD, af_param_10=standin, af_revenue=1.99}",
                tracked("level_5", "{\"revenue\":\"1.99\",\"a\":\"x\"}"));
        assertEquals("trackEvent level_5 {af_param_1=x, af_param_10=standin, af_param_2=y}",
                tracked("level_5", "{\"a\":\"x\",\"b\":\"y\"}"));
    }

    private File cacheFolder() {
        // The web cache sits under the app's external downloads folder, at webview/cache.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "webview/cache");
    }

    @Test
    public void clearCacheFileEmptiesTheCacheWhenStorageIsMounted() throws Exception {
        launchLoaded();
        File cached = new File(cacheFolder(), "img/b.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // Before the storage state is set to mounted, clearing leaves the file in place. After it,
        // the whole cache folder is gone, not just its files.
        bridge().clearCacheFile("{}");
        assertTrue(cached.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bridge().clearCacheFile("{}");
        assertFalse(cacheFolder().exists());
    }

    /**
     * A minimal GET request: no headers, no gesture, not a redirect and not for the main frame.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /**
     * Asks the game web view's client to intercept a request for a path under rootPath, as the web
     * view itself would, and reads the body as UTF-8. A null response means the client let the
     * request through.
     */
    private static String load(String path) throws Exception {
        WebResourceResponse response = shadowOf(MicroEnd.gameWebView).getWebViewClient()
                .shouldInterceptRequest(MicroEnd.gameWebView, get(MicroEnd.rootPath + path));
        return response == null ? null : new String(response.getData().readAllBytes(), "UTF-8");
    }

    @Test
    public void gameFilesComeFromAssetsFirstThenFromTheCache() throws Exception {
        launchLoaded();
        File cached = new File(cacheFolder(), "img/b.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached-bytes".getBytes("UTF-8"));
        Files.write(new File(cacheFolder(), "img/a.png").toPath(), "stale".getBytes("UTF-8"));

        // a.png is both an asset and a stale cache file, and the asset's bytes win. b.png exists
        // only in the cache and is served from there.
        assertEquals("asset-bytes", load("img/a.png"));
        assertEquals("cached-bytes", load("img/b.png"));
    }

    @Test
    public void aDownloadCutOffPartwayIsNotKeptInTheCache() throws Exception {
        launchLoaded();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(cacheFolder(), "img/c.png");
        // A bare socket on a free loopback port acts as the game server, so the test controls
        // exactly how much of the reply gets sent.
        try (ServerSocket game = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MicroEnd.rootPath = "http://127.0.0.1:" + game.getLocalPort() + "/game/";
            // For a file missing from the assets, the client returns null and the download into
            // the cache continues in the background.
            assertNull(load("img/c.png"));
            try (Socket client = game.accept()) {
                client.getInputStream().read(new byte[4096]);
                // One 5-byte chunk is sent and the chunked body is never finished. The wait
                // confirms those 5 bytes reached the cache file.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\npart-\r\n".getBytes("UTF-8"));
                waitFor(() -> cached.length() == 5);
            }
        }
        // Closing the sockets cuts the download off, and the partial file must then be deleted.
        waitFor(() -> !cached.exists());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        launchLoaded();
        Uri[][] picked = new Uri[1][];
        // The chrome client is given a callback that records the picked uris, and it must start a
        // picker under RESULT_CODE_FILE_CHOOSER.
        shadowOf(MicroEnd.gameWebView).getWebChromeClient().onShowFileChooser(MicroEnd.gameWebView, files -> picked[0] = files, null);
        assertEquals(MicroEnd.RESULT_CODE_FILE_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The activity passes the result on, and the data uri reaches the waiting callback as a
        // one-element array.
        activity.onActivityResult(MicroEnd.RESULT_CODE_FILE_CHOOSER, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/images/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/images/7")}, picked[0]);
    }
}
