package com.bravalio.platform.android.utils;

import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydMessages;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Logging, the user's messages and the calls to the platform server.
 */
public class XinydUtils {

	private static final String TAG = "XinydSDK";

	public static void logE(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	/**
	 * Debug lines are written only in debug mode.
	 */
	public static void logD(String message) {
		if (Constant.isDebugMode) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	/**
	 * The text of key in the current language, else in en_EN, else the key itself.
	 */
	public static String getMessage(String key) {
		HashMap<String, String> messages = XinydMessages.messages.get(Constant.language);
		if (messages == null || !messages.containsKey(key)) {
			messages = XinydMessages.messages.get("en_EN");
		}
		String message = messages.get(key);
		return message != null ? message : key;
	}

	public static void getFacebookFanCount(XinydInterface.onGetResultFromWeb callback) {
		Map<String, String> params = new HashMap<>();
		params.put("game_id", String.valueOf(Constant.gameID));
		askPlatform("facebook_fan_count", params, callback);
	}

	public static void getTranslateFrontend(String msgID, String time, String sid, String text, String target,
			String source, String gameId, XinydInterface.onGetResultFromWeb callback) {
		Map<String, String> params = new HashMap<>();
		params.put("msgID", msgID);
		params.put("time", time);
		params.put("sid", sid);
		params.put("text", text);
		params.put("target", target);
		params.put("source", source);
		params.put("game_id", gameId);
		askPlatform("translate", params, callback);
	}

	/**
	 * Posts params to the platform server off the UI thread and hands the reply on, or "" when
	 * the server cannot be reached.
	 */
	private static void askPlatform(final String path, final Map<String, String> params,
			final XinydInterface.onGetResultFromWeb callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = "";
				try {
					reply = post(Constant.platformURL + path, formBody(params));
				} catch (Exception e) {
					logE("platform call " + path + " failed: " + e);
				}
				if (callback != null) {
					callback.onResult(reply);
				}
			}
		}).start();
	}

	public static byte[] formBody(Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return body.toString().getBytes("UTF-8");
	}

	/**
	 * A blocking POST; returns the reply's body and throws on a failed connection or an HTTP error.
	 */
	public static String post(String url, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			return XinydFileUtils.readContent(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
