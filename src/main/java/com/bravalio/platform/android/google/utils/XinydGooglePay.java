/*
 * Starts a Google Play payment: checks that Google Play services are usable, then creates and runs
 * a GooglePlayPayHelper task. If the services are not usable, it shows a connection-failed toast
 * instead.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class XinydGooglePay {
	
	public static void pay(final Activity activity, String uid,
			String purchaseId, String orderSn, boolean isSubscribe,GooglePlayPayHelper.ConsumeGoogleOrderListener consumeGoogleOrderListener) {
		int googlePlayServicesError = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		// SERVICE_VERSION_UPDATE_REQUIRED is let through as well, so an outdated Play services
		// install still tries the purchase.
		if (googlePlayServicesError == ConnectionResult.SUCCESS
				|| googlePlayServicesError == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			final GooglePlayPayHelper payHelper = new GooglePlayPayHelper(
					activity, uid, purchaseId, orderSn, isSubscribe,
					consumeGoogleOrderListener);
			// Below API 11, execute is posted to the UI thread, where AsyncTask must be started.
			// From API 11 on, a new cached thread pool keeps this task from waiting behind other
			// AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT < 11) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						payHelper.execute();
					}
				});
			} else {
				Executor executor = Executors.newCachedThreadPool();
				payHelper.executeOnExecutor(executor);
			}
		} else {
			// The toast uses Constant.activity, not the activity passed in.
			XinydToastUtil.showMessage(Constant.activity,XinydUtils.getMessage("google_play_connect_failed"));
			return;
		}
	}
	
}
