/*
 * Turns an alarm broadcast into a shown notification: the texts come from the extras contentTitle,
 * contentText, subText and ticker, and a tap reopens the app's launch activity with notice_id (as
 * a string) and frontend_params. noticeId is used as both the PendingIntent request code and the
 * notification id. A second broadcast with the same id therefore replaces the earlier
 * notification, and FLAG_UPDATE_CURRENT swaps in its click extras.
 */
package com.bravalio.platform.android.microend.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the local notification that MicroEndUtils.pushLocalNotification set an alarm for. Its
 * click opens the app with notice_id and frontend_params, which MicroEnd and Xinyd read.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * On Android O and later a notification must name a channel. This id is registered on every
	 * receive; registering an existing id again only refreshes its name.
	 */
	private static final String CHANNEL_ID = "xinyd_local_notice";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing noticeId gives 0, so all such alarms share notification id 0 and replace one
		// another.
		int noticeId = intent.getIntExtra("noticeId", 0);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP lets a
		// running top activity take the extras through onNewIntent instead of a new copy being
		// started.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launch.putExtra("notice_id", String.valueOf(noticeId));
		launch.putExtra("frontend_params", intent.getStringExtra("frontendParams"));
		PendingIntent click = PendingIntent.getActivity(context, noticeId, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(intent.getStringExtra("contentTitle"))
				.setContentText(intent.getStringExtra("contentText"))
				.setSubText(intent.getStringExtra("subText"))
				.setTicker(intent.getStringExtra("ticker"))
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(click)
				.setAutoCancel(true);
		manager.notify(noticeId, builder.build());
	}
}
