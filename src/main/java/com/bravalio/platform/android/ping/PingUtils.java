package com.bravalio.platform.android.ping;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reachability of addresses, and reports and log files sent to the servers. Listeners are called
 * on a worker thread.
 */
public class PingUtils {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * Tries each address over HTTP and hands on one JSON object string per address: the address,
	 * whether it answered and the milliseconds it took. With isReportFlag the results and flag
	 * are also reported to the backup platform.
	 */
	public static void reportMessageToBackupPlatformWithPingAddress(final String flag, final String[] addresses,
			final boolean isReportFlag, final XinydInterface.onReportPingResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray results = new JSONArray();
				for (String address : addresses) {
					long start = System.currentTimeMillis();
					boolean reached;
					try {
						String url = address.contains("://") ? address : "http://" + address;
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(TIMEOUT_MS);
						connection.setReadTimeout(TIMEOUT_MS);
						connection.getResponseCode();
						connection.disconnect();
						reached = true;
					} catch (Exception e) {
						reached = false;
					}
					try {
						results.put(new JSONObject().put("address", address).put("success", reached)
								.put("time", System.currentTimeMillis() - start).toString());
					} catch (Exception e) {
						XinydUtils.logE("ping result of " + address + " not kept: " + e);
					}
				}
				if (isReportFlag) {
					try {
						Map<String, String> params = new HashMap<>();
						params.put("game_id", String.valueOf(Constant.gameID));
						params.put("device_id", Constant.deviceID);
						params.put("flag", flag);
						params.put("results", results.toString());
						XinydUtils.post(Constant.backupPlatformURL + "ping_report", XinydUtils.formBody(params));
					} catch (Exception e) {
						XinydUtils.logE("ping report failed: " + e);
					}
				}
				listener.onComplete(results);
			}
		}).start();
	}

	/**
	 * Sends the file's content to server; onFailed with the reason when the file is missing or
	 * the server refuses it.
	 */
	public static void uploadGameLogFile(final String server, final String filePath,
			final XinydInterface.onUploadGameLogFileListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(filePath);
				if (!file.isFile()) {
					listener.onFailed("file not found: " + filePath);
					return;
				}
				try {
					Map<String, String> params = new HashMap<>();
					params.put("game_id", String.valueOf(Constant.gameID));
					params.put("device_id", Constant.deviceID);
					params.put("file_name", file.getName());
					params.put("content", XinydFileUtils.readContentFromFile(file));
					JSONObject reply = new JSONObject(XinydUtils.post(server, XinydUtils.formBody(params)));
					if (reply.optInt("errorCode", -1) != 0) {
						listener.onFailed(reply.optString("errorMsg", reply.toString()));
						return;
					}
				} catch (Exception e) {
					listener.onFailed(e.toString());
					return;
				}
				listener.onSuccess();
			}
		}).start();
	}
}
