/*
 * Covers the calls that reach the platform server: fan count, translation, URL pinging with
 * optional reporting, and game log upload. Page calls go through bridge() and are read back
 * through callback. Direct Xinyd calls are awaited through their listener or through what the
 * server recorded, using waitFor because they finish off the test thread.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PlatformCallsTest extends AppTestBase {

    @Test
    public void fanCountComesFromThePlatform() throws Exception {
        launchLoaded();
        // The count is set on the server before the call, so a matching reply shows the value came
        // from the server.
        server.fanCount = 4321;
        bridge().getFacebookFanCount("{}");
        assertEquals(4321, callback("getFacebookFanCount").getInt("fanCount"));
    }

    @Test
    public void translationCarriesTheMessageItWasAskedFor() throws Exception {
        launchLoaded();
        bridge().translateFrontend("{\"msgID\":\"m9\",\"text\":\"hello\",\"target\":\"zh_TW\",\"source\":\"en_EN\"}");
        JSONObject reply = callback("translateFrontend");
        // msgID, text and target are echoed back, which lets the page match each reply to the
        // request it made.
        assertEquals("m9", reply.getString("msgID"));
        assertEquals("hello", reply.getString("text"));
        assertEquals("zh_TW", reply.getString("target"));
    }

    @Test
    public void pingUrlsReportsEachAddress() throws Exception {
        launchLoaded();
        String up = Constant.platformURL + "game/index.html";
        // The second address is port 1 on loopback, which the test expects to fail. Results come
        // back in the same order as the input.
        bridge().pingURLs("{\"urls\":[\"" + up + "\",\"http://127.0.0.1:1/\"]}");
        JSONArray results = callback("pingURLs").getJSONArray("pingResults");
        assertEquals(2, results.length());
        assertEquals(up, results.getJSONObject(0).getString("address"));
        assertTrue(results.getJSONObject(0).getBoolean("success"));
        assertFalse(results.getJSONObject(1).getBoolean("success"));
        // The page's pingURLs sends no report to the server.
        assertTrue(server.pingReports.isEmpty());

        // The direct call sends a report tagged with the flag; its listener is ignored and the
        // report arrives later, hence the wait.
        Xinyd.pingAddressAndReportMessage("after-update", new String[]{up}, true, arr -> { });
        waitFor(() -> !server.pingReports.isEmpty());
        assertEquals("after-update", server.pingReports.get(0).get("flag"));
    }

    private String upload(String path) {
        String[] outcome = new String[1];
        Xinyd.uploadGameLogFile(Constant.platformURL + "upload_log", path, new XinydInterface.onUploadGameLogFileListener() {
            public void onSuccess() {
                outcome[0] = "ok";
            }

            public void onFailed(String error) {
                outcome[0] = error;
            }
        });
        // The listener runs asynchronously, so this waits until it writes either "ok" or the error
        // text and then returns that value as it is.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void gameLogUploadSendsTheFileAndFailsWithoutOne() throws Exception {
        launchLoaded();
        File log = new File(activity.getFilesDir(), "game.log");
        Files.write(log.toPath(), "level 3 done\n".getBytes("UTF-8"));
        assertEquals("ok", upload(log.getPath()));
        assertEquals("level 3 done\n", server.uploads.get(0).get("content"));

        // A missing file fails with a message beginning "file not found", and an existing empty
        // file fails with "empty log file".
        assertTrue(upload(new File(activity.getFilesDir(), "none.log").getPath()).startsWith("file not found"));
        File empty = new File(activity.getFilesDir(), "empty.log");
        empty.createNewFile();
        assertEquals("empty log file", upload(empty.getPath()));
    }
}
