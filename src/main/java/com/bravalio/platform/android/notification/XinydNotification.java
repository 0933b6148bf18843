package com.bravalio.platform.android.notification;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.XinydDBManager;

/**
 * Keeps what happened to a notification in notification_feedback until XinydConfig.afterLogin
 * sends it to the platform server.
 */
public class XinydNotification {

	public static void reportNotification(String notificationID, String type) {
		if (TextUtils.isEmpty(notificationID)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("body", notificationID);
		values.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		XinydDBManager.getInstance(Constant.activity).insert(Constant.activity, "notification_feedback", values);
	}
}
