/*
 * Exercises the permission helpers and the language setting through the running activity. check()
 * turns each Xinyd.checkPermissions callback into a word. request() starts
 * Xinyd.reqeustPermissions and answers the started request with extras naming the storage
 * permission and one grant value, so the outcome comes back through the activity. The first test
 * walks the states in order: never asked, refused with a rationale, refused without one, and
 * granted. The second test sets the language, relaunches the app, and checks both storage places.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PermissionTest extends AppTestBase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static String check() {
        // check returns whatever the listener wrote by the time checkPermissions returns; if no
        // callback ran, it returns null.
        String[] answer = new String[1];
        Xinyd.checkPermissions(new String[]{STORAGE}, new XinydInterface.onCheckPermissionListener() {
            public void onHasPermission() {
                answer[0] = "has";
            }

            public void onRefusedOnce() {
                answer[0] = "refusedOnce";
            }

            public void onNoTips() {
                answer[0] = "noTips";
            }

            public void onNotRequest() {
                answer[0] = "notRequest";
            }
        });
        return answer[0];
    }

    /** Requests the permission and answers through MainActivity's permission callback. */
    private String request(int grant) {
        String[] answer = new String[1];
        Xinyd.reqeustPermissions(new String[]{STORAGE}, new XinydInterface.onRequestPermissionListener() {
            public void onSuccessed() {
                answer[0] = "granted";
            }

            public void onFailed(int notRequest) {
                answer[0] = "failed " + notRequest;
            }
        });
        // Robolectric runs a permission request as an activity started for result. Answering it
        // with these two extras plays the system dialog's reply for that one permission.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
        return answer[0];
    }

    @Test
    public void checkAndRequestAnswerThroughTheActivity() throws Exception {
        launchLoaded();
        assertEquals("notRequest", check());
        // With the rationale flag on, a denial reports "failed 0" and a later check reports
        // refusedOnce. With it off, check reports noTips and a denial reports "failed 1".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertEquals("failed 0", request(PackageManager.PERMISSION_DENIED));
        assertEquals("refusedOnce", check());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        assertEquals("noTips", check());
        assertEquals("failed 1", request(PackageManager.PERMISSION_DENIED));

        // The grant is set on the application as well, so the check that follows also sees the
        // permission and not only the request's answer.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertEquals("granted", request(PackageManager.PERMISSION_GRANTED));
        assertEquals("has", check());
    }

    @Test
    public void setLanguageSwitchesTheMessagesAndIsReportedOnTheNextLaunch() throws Exception {
        launchLoaded();
        bridge().setLanguage("{\"newLang\":\"en_EN\"}");
        assertEquals("Close", XinydUtils.getMessage("close"));
        // The unknown code xx_XX leaves the messages in the last valid language, English here.
        bridge().setLanguage("{\"newLang\":\"xx_XX\"}");
        assertEquals("Close", XinydUtils.getMessage("close"));
        bridge().setLanguage("{\"newLang\":\"en_EN\"}");

        // Destroying and relaunching shows that the choice survives a new launch. It is read back
        // from user_language.txt in the files directory.
        controller.pause().stop().destroy();
        launchLoaded();
        bridge().getAppBasicInfo("{}");
        assertEquals("en_EN", callback("getAppBasicInfo").getJSONObject("appInfo").getString("lang"));
        assertEquals("en_EN", new String(Files.readAllBytes(new File(activity.getFilesDir(), "user_language.txt").toPath())));

        // With the storage permission the language goes to the shared folder.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        bridge().setLanguage("{\"newLang\":\"zh_TW\"}");
        // The shared copy lives under external storage, in downloads/ followed by the package name
        // and then device/.
        File shared = new File(Environment.getExternalStorageDirectory(), "downloads/com.lanbenia.viceblocks/device/user_language.txt");
        assertEquals("zh_TW", new String(Files.readAllBytes(shared.toPath())));
        bridge().getAppBasicInfo("{}");
        // getAppBasicInfo then reports the newest language rather than the one saved earlier in
        // the files directory.
        assertEquals("zh_TW", callback("getAppBasicInfo").getJSONObject("appInfo").getString("lang"));
    }
}
