/*
 * Drives third-party sign-in under Robolectric, both through the page bridge and through the SDK.
 * For each provider screen the app starts for a result, the test answers it and then checks the
 * reply. pageLogin sends tpLogin and uses answerSignIn to take the next activity started for a
 * result and hand it resultCode and data; it then reads the tpLogin callback. sdkLogin does the
 * same through XinydThirdPartyUtils.login, with a listener that keeps the user map. user() builds
 * extras whose name and token derive from the id, so assertUser can check all three fields from
 * the id alone.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

public class LoginTest extends AppTestBase {

    /**
     * For id "g1" the extras carry user_name "Name g1" and access_token "tok-g1", which is the
     * pattern assertUser expects to come back.
     */
    private static Intent user(String id) {
        return new Intent().putExtra("user_id", id).putExtra("user_name", "Name " + id).putExtra("access_token", "tok-" + id);
    }

    /** The provider's screen the app started, answered with resultCode and data. */
    private String answerSignIn(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the entry it returns, so each call answers a
        // fresh request. If nothing was started it returns null, and the next line then throws a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // The action tells which provider screen was opened, so callers can check the routing
        // chosen for a tpCode.
        return started.intent.getAction();
    }

    private JSONObject pageLogin(String tpCode, int resultCode, Intent data, String screen) throws Exception {
        bridge().tpLogin("{\"tpCode\":\"" + tpCode + "\"}");
        // The screen must be answered before the callback is read, because the tpLogin reply is
        // checked only after the result arrives.
        assertEquals(screen, answerSignIn(resultCode, data));
        JSONObject reply = callback("tpLogin");
        assertEquals(tpCode, reply.getString("tpCode"));
        return reply;
    }

    private static void assertUser(String id, JSONObject reply) throws Exception {
        assertEquals(0, reply.getInt("errorCode"));
        assertEquals(id, reply.getString("tpUserId"));
        assertEquals("Name " + id, reply.getString("nickName"));
        assertEquals("tok-" + id, reply.getString("accessToken"));
    }

    @Test
    public void googleSignsInThroughPlayServices() throws Exception {
        launchLoaded();
        // With a package named for Play services installed, google goes to the in-app sign-in
        // screen. Without it, the browser path in the next test runs instead.
        shadowOf(activity.getPackageManager()).installPackage(PurchaseTest.packageInfo("com.google.android.gms"));
        assertUser("g1", pageLogin("google", Activity.RESULT_OK, user("g1"), "com.google.android.gms.auth.GOOGLE_SIGN_IN"));
    }

    @Test
    public void googleSignsInThroughTheBrowserWithoutPlayServices() throws Exception {
        launchLoaded();
        bridge().tpLogin("{\"tpCode\":\"google\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith(Constant.platformURL + "google_login?"));
        // The redirect points back at the app's own scheme, so the answer arrives as a new VIEW
        // intent rather than as an activity result.
        assertEquals("com.lanbenia.viceblocks://google_login", browser.getData().getQueryParameter("redirect_uri"));

        // Passing the redirect to newIntent acts as the browser returning. Its id, name and
        // access_token query values come back as tpUserId, nickName and accessToken.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.lanbenia.viceblocks://google_login?id=g2&name=Name%20g2&access_token=tok-g2")));
        assertUser("g2", callback("tpLogin"));
    }

    @Test
    public void facebookWithoutACachedProfileAsksGraphForTheUser() throws Exception {
        launchLoaded();
        assertUser("f1", pageLogin("fb", Activity.RESULT_OK, user("f1"), "com.facebook.LOGIN"));
    }

    @Test
    public void lineSignsInAndItsCancelReachesThePage() throws Exception {
        launchLoaded();
        assertUser("l1", pageLogin("line", Activity.RESULT_OK, user("l1"), "jp.line.android.LOGIN"));
        // A canceled screen with null data still produces a tpLogin reply, carrying errorCode -1
        // and errorMsg "cancel".
        JSONObject cancel = pageLogin("line", Activity.RESULT_CANCELED, null, "jp.line.android.LOGIN");
        assertEquals(-1, cancel.getInt("errorCode"));
        assertEquals("cancel", cancel.getString("errorMsg"));

        bridge().tpLogin("{\"tpCode\":\"weibo\"}");
        // weibo starts no activity for result, so the queue stays empty.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private HashMap<String, String> sdkLogin(String tpType, Intent data) {
        // A one-element array lets the anonymous listener store its result, since a captured local
        // must be effectively final.
        HashMap<String, String>[] result = new HashMap[1];
        XinydThirdPartyUtils.login(tpType, new XinydInterface.onThirdPartyLoginListener() {
            public void onSuccessed(HashMap<String, String> userInfo) {
                result[0] = userInfo;
            }

            // Failure and cancel are ignored, so either leaves result[0] null and the caller's
            // assertEquals fails.
            public void onFailed(int status, String response) {
            }

            public void onCanceled() {
            }
        });
        // login must run first because it starts the screen being answered. The test relies on
        // onSuccessed having run by the time answerSignIn returns.
        answerSignIn(Activity.RESULT_OK, data);
        return result[0];
    }

    @Test
    public void twitterSignsInThroughTheSdk() throws Exception {
        launchLoaded();
        HashMap<String, String> userInfo = sdkLogin("twitter", user("t1"));
        // getParams builds the expected map from id, name and token in the same order that user()
        // fills them.
        assertEquals(XinydThirdPartyUtils.getParams("t1", "Name t1", "tok-t1"), userInfo);
    }

    @Test
    public void vkSignsInThroughTheSdk() throws Exception {
        launchLoaded();
        assertEquals(XinydThirdPartyUtils.getParams("v1", "Name v1", "tok-v1"), sdkLogin("vk", user("v1")));
    }

    @Test
    public void fbShareOpensTheShareDialogWithTheBuiltLink() throws Exception {
        launchLoaded();
        bridge().fbShare("{\"isApp\":false,\"title\":\"a b\",\"link\":\"http://g/x\",\"des\":\"d\",\"imgLink\":\"http://g/i.png\"}");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.SHARE", share.intent.getAction());
        assertEquals(Constant.platformURL + "fb_share.php?use_app_link=0&title=a+b&description=d"
                + "&image=http%3A%2F%2Fg%2Fi.png&app_id=&redirect_url=http%3A%2F%2Fg%2Fx", share.intent.getDataString());
    }
}
