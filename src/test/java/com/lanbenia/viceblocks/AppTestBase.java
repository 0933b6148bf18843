package com.lanbenia.viceblocks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.microend.JavaScriptCallNavite;
import com.bravalio.platform.android.microend.MicroEnd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Starts the app as a device would, with the platform server stand-in at the address of the
 * app's settings, and talks to it as the game page does, through the androidApp bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PlatformServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The process starts anew on a device; here the SDK's statics are laid back. */
    protected MainActivity launch(boolean serverUp) throws Exception {
        return launch(serverUp, null);
    }

    protected MainActivity launch(boolean serverUp, Intent intent) throws Exception {
        setStatic(XinydDBManager.class, "instance", null);
        setStatic(FacebookHelper.class, "mCallbackManager", null);
        Constant.miroendURL = "";
        Constant.gamePackageInfoObject = null;
        Constant.googlePlayPayHelpers.clear();
        if (serverUp && server == null) {
            startServer();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected MainActivity launchLoaded() throws Exception {
        launch(true);
        waitFor(() -> shadowOf(MicroEnd.gameWebView).getLastLoadedUrl() != null);
        return activity;
    }

    /** The stand-in listens where the app's setting xinyd_platform_url points. */
    protected void startServer() throws Exception {
        server = new PlatformServer(URI.create(RuntimeEnvironment.getApplication()
                .getString(R.string.xinyd_platform_url)).getPort());
    }

    /** The app leaves as on a device, so that none of its frames is left for the next test. */
    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    protected static JavaScriptCallNavite bridge() {
        return (JavaScriptCallNavite) shadowOf(MicroEnd.gameWebView).getJavascriptInterface("androidApp");
    }

    /** The last onAppCallback({method, params}) the page got, its JS string literal read as the page reads it. */
    protected static JSONObject lastCallback() throws Exception {
        String js = shadowOf(MicroEnd.gameWebView).getLastEvaluatedJavascript();
        if (js == null) {
            return new JSONObject();
        }
        String prefix = "javascript:onAppCallback('";
        return new JSONObject(js.substring(prefix.length(), js.length() - 2).replaceAll("(?s)\\\\(.)", "$1"));
    }

    /** Waits for the page's next callback of this method and returns its params. */
    protected static JSONObject callback(String method) throws Exception {
        waitFor(() -> {
            try {
                return method.equals(lastCallback().optString("method"));
            } catch (Exception e) {
                return false;
            }
        });
        return lastCallback().getJSONObject("params");
    }

    /** Runs the UI thread's work until the condition holds, as background work finishes. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
