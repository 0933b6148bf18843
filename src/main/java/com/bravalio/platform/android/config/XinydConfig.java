/*
 * Sets up the SDK's shared state in Constant and exchanges data with the platform server. initSDK
 * must run first. It stores the activity, ids and flags, keeps a per-install device id in
 * preferences, and derives every server address from one string resource. getGamePackageInfomation
 * and afterLogin read those fields. Each posts a form to the platform URL on its own new thread
 * and puts the result into Constant, the listener or the notification_feedback table.
 */
package com.bravalio.platform.android.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Fills Constant at start-up and talks to the platform server for the game's settings.
 */
public class XinydConfig {

	/**
	 * The platform server's address is the string resource xinyd_platform_url of resPackageName.
	 * The device id is made once and kept in the SDK's preferences across launches.
	 */
	public static void initSDK(Activity activity, int gameID, String language, int platformID, String clientID,
			String clientSecret, boolean isDebugMode, String mode, String packageName, String resPackageName) {
		Constant.activity = activity;
		Constant.gameID = gameID;
		Xinyd.setLanguage(language);
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.isDebugMode = isDebugMode;
		Constant.mode = mode;
		Constant.packageName = packageName;
		Constant.resPackageName = resPackageName;

		// The id lives under device_id in the private xinyd_sdk preferences, so it survives
		// restarts but not a clear of the app's data.
		SharedPreferences preferences = activity.getSharedPreferences("xinyd_sdk", Activity.MODE_PRIVATE);
		Constant.deviceID = preferences.getString("device_id", "");
		// isFirstInstall is true only when no id was kept yet, for example on the first launch or
		// after the app's data was cleared.
		Constant.isFirstInstall = Constant.deviceID.isEmpty();
		if (Constant.isFirstInstall) {
			Constant.deviceID = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is on disk before initSDK goes on.
			preferences.edit().putString("device_id", Constant.deviceID).commit();
		}

		// getIdentifier gives 0 when resPackageName has no such string, and getString then throws,
		// so initSDK fails after the fields above are already set.
		int urlID = activity.getResources().getIdentifier("xinyd_platform_url", "string", resPackageName);
		Constant.platformURL = activity.getString(urlID);
		// All four addresses start equal to the resource value.
		Constant.backupPlatformURL = Constant.platformURL;
		Constant.rootPlatformURL = Constant.platformURL;
		Constant.payPlatformURL = Constant.platformURL;
		// platformID is only logged; initSDK keeps it nowhere.
		XinydUtils.logD("initSDK: platform " + platformID + " at " + Constant.platformURL);
	}

	/**
	 * Asks the platform server for the game's package info off the UI thread; onSuccessed once
	 * Constant holds it, onFailed when the server cannot be reached or refuses.
	 */
	public static void getGamePackageInfomation(final XinydInterface.onGetGamePackageInfoListener listener) {
		// The request and the listener call both run on this worker thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<>();
					params.put("game_id", String.valueOf(Constant.gameID));
					params.put("client_id", Constant.clientID);
					params.put("package_name", Constant.packageName);
					params.put("device_id", Constant.deviceID);
					// The endpoint name is appended straight to platformURL, with no separator
					// added.
					JSONObject reply = new JSONObject(XinydUtils.post(Constant.platformURL + "game_package_info",
							XinydUtils.formBody(params)));
					// A reply without errorCode counts as -1, so only an explicit 0 is taken as
					// success.
					if (reply.optInt("errorCode", -1) != 0) {
						throw new Exception("game_package_info refused: " + reply);
					}
					// getJSONObject throws when data is missing or not an object, which ends in
					// onFailed with Constant left unchanged.
					JSONObject data = reply.getJSONObject("data");
					Constant.gamePackageInfoObject = data;
					// Each field the reply omits becomes an empty string. For example, data
					// {"channel":"x"} sets channel to x and the other six fields to empty.
					Constant.miroendURL = data.optString("microend_url", "");
					Constant.fbAppID = data.optString("fb_app_id", "");
					Constant.base64EncodedPublicKey = data.optString("google_public_key", "");
					Constant.channel = data.optString("channel", "");
					Constant.lineChannelID = data.optString("line_channel_id", "");
					Constant.twitterAppKey = data.optString("twitter_app_key", "");
					Constant.twitterAppSecret = data.optString("twitter_app_secret", "");
				} catch (Exception e) {
					XinydUtils.logE("getGamePackageInfomation failed: " + e);
					listener.onFailed();
					return;
				}
				// onSuccessed sits outside the try, so an exception thrown by the listener is not
				// reported a second time as onFailed.
				listener.onSuccessed();
			}
		}).start();
	}

	/**
	 * Sends the kept notification feedback to the platform server and deletes the rows it
	 * accepted; the rows stay when it cannot be reached.
	 */
	public static void afterLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XinydDBManager manager = XinydDBManager.getInstance(Constant.activity);
					JSONArray feedbacks = new JSONArray();
					// Every kept row is read into one JSON array, in the order the query returns
					// them.
					Cursor cursor = manager.select("notification_feedback",
							new String[]{"feed_back_id", "type", "body", "time"}, null, null, null);
					while (cursor.moveToNext()) {
						feedbacks.put(new JSONObject().put("id", cursor.getLong(0)).put("type", cursor.getString(1))
								.put("body", cursor.getString(2)).put("time", cursor.getString(3)));
					}
					cursor.close();
					// With nothing kept, no request is sent.
					if (feedbacks.length() == 0) {
						return;
					}
					Map<String, String> params = new HashMap<>();
					params.put("game_id", String.valueOf(Constant.gameID));
					params.put("device_id", Constant.deviceID);
					params.put("feedbacks", feedbacks.toString());
					JSONObject reply = new JSONObject(XinydUtils.post(Constant.platformURL + "notification_feedback",
							XinydUtils.formBody(params)));
					// Only rows whose feed_back_id the server lists under accepted are deleted. A
					// reply without accepted deletes nothing, and all other rows stay for the next
					// afterLogin.
					JSONArray accepted = reply.optJSONArray("accepted");
					for (int i = 0; accepted != null && i < accepted.length(); i++) {
						manager.delete(Constant.activity, "notification_feedback", "feed_back_id = ?",
								new String[]{accepted.getString(i)});
					}
				} catch (Exception e) {
					// A failed request or database call ends the run with only this log; rows not
					// yet deleted stay kept.
					XinydUtils.logE("afterLogin: notification feedback not sent: " + e);
				}
			}
		}).start();
	}
}
