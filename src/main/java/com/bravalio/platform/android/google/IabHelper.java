/*
 * Wraps the store's in-app billing service for setup, owned-purchase queries, purchases and
 * consumption. startSetup has to connect first: it binds the service and stores the binder in
 * service, which every later call uses. Queries and consumes run on new threads and return through
 * deliver, which posts to a Handler on the main looper. A purchase takes two steps. launch records
 * the request code and listener, and handleActivityResult, given the host's activity results,
 * matches and clears them before checking the signature.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) over the store's billing service. Every listener is
 * called back on the UI thread. A purchase counts only when its signature verifies against the
 * public key given at construction.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final int API_VERSION = 3;
	private static final int BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes are made by this helper for local failures; the store's own codes are
	 * passed through unchanged.
	 */
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int VERIFICATION_FAILED = -1003;
	private static final int SEND_INTENT_FAILED = -1004;
	private static final int USER_CANCELLED = -1005;
	private static final String TYPE_INAPP = "inapp";
	private static final String TYPE_SUBS = "subs";

	private final Context context;
	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String uid = "";
	private boolean debugLogging = false;
	/**
	 * Null until setup connects and again after the service disconnects; queries, purchases and
	 * consumes all call through it.
	 */
	private IInAppBillingService service;
	/**
	 * The request code and listener of the purchase awaiting its answer, set by launch and cleared
	 * by handleActivityResult.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * Only the application context is kept, and the billing service is bound through it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app billing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// asInterface gives null for a null binder, which is reported as billing
					// unavailable.
					int response = service == null ? BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, context.getPackageName(), TYPE_INAPP);
					result = new IabResult(response, response == 0 ? "Setup successful." : "Billing unavailable.");
				} catch (Exception e) {
					result = new IabResult(REMOTE_EXCEPTION, "Billing service failed during setup: " + e);
				}
				// ServiceConnection callbacks run on the main thread, so this listener is already
				// on the UI thread.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails, the failure is posted rather than called directly, so the listener
		// still hears back later on the UI thread.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			deliver(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
				}
			});
		}
	}

	/**
	 * Lists the owned in-app products and subscriptions whose signature verifies.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(0, "Inventory refreshed.");
				try {
					for (String type : new String[]{TYPE_INAPP, TYPE_SUBS}) {
						// Before setup connects, service is null and this call throws, which the
						// catch below reports as REMOTE_EXCEPTION.
						Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type, null);
						int response = owned.getInt("RESPONSE_CODE");
						// A failed subs query stops the loop but keeps the in-app purchases
						// already added, so the listener gets a failure result with a partial
						// inventory.
						if (response != 0) {
							result = new IabResult(response, "Error querying owned " + type + ".");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Purchase data and signatures are paired by index.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(data.get(i)));
							} else {
								log("owned purchase with a bad signature left out: " + data.get(i));
							}
						}
					}
				} catch (Exception e) {
					result = new IabResult(REMOTE_EXCEPTION, "Error querying inventory: " + e);
				}
				final IabResult finalResult = result;
				deliver(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launch(activity, sku, TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launch(activity, sku, TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Starts the store's purchase screen for result; extraData comes back as the purchase's
	 * developer payload.
	 */
	private void launch(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// A null service throws here and is reported as SEND_INTENT_FAILED.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				// Refusals at this stage reach the listener directly on the calling thread, not
				// through deliver.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Kept so handleActivityResult can match the answer; a second launch before that
			// answer replaces the first listener.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			log("purchase of " + sku + " for user " + uid);
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Cleared so a later activity result is not handed to a listener already told of the
			// failure.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to start the purchase: " + e), null);
		}
	}

	/**
	 * Reads the purchase screen's answer; returns false when the result is not this helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the host pass the result on to its other handlers.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so a listener that starts a new purchase from its callback
		// keeps that new registration.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in the purchase result."), null);
			return true;
		}
		// A missing RESPONSE_CODE is read as 0, success.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		// Any result code other than RESULT_OK is reported as USER_CANCELLED, whatever response
		// says.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "Purchase cancelled."), null);
		} else if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// For example, purchase data with an empty signature fails verifyPurchase and gives
			// VERIFICATION_FAILED.
			if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			try {
				// Purchase throws JSONException on malformed data, which is reported as
				// BAD_RESPONSE.
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(purchaseData));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Unreadable purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Consumption is keyed by the purchase token, and the store's code becomes the
					// result as is.
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(REMOTE_EXCEPTION, "Error consuming: " + e);
				}
				final IabResult finalResult = result;
				deliver(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * SHA1withRSA over the purchase data, with the base64 X.509 public key; no key or no
	 * signature verifies nothing.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// TextUtils.isEmpty is true for both null and empty strings.
		if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded again on every check.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			// Bad base64, a malformed key or a verifier error is caught below and counts as failed
			// verification.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("signature check failed: " + e);
			return false;
		}
	}

	private void deliver(Runnable runnable) {
		// Posting to the main looper's Handler moves the callback onto the UI thread.
		mainHandler.post(runnable);
	}

	private void log(String message) {
		// Messages appear only after enableDebugLogging(true).
		if (debugLogging) {
			Log.d("IabHelper", message);
		}
	}
}
