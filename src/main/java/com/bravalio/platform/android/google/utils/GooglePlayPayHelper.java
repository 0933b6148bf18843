/*
 * Runs one Google Play in-app purchase or subscription for a given SKU and order number, and
 * records each stage of the order in a local database through GoogleOrderDBManager. doInBackground
 * only builds an IabHelper and three callbacks, then starts setup. Once setup succeeds, the
 * inventory query decides whether to launch a new purchase flow or to finish a purchase Google
 * already holds for the SKU. A one-time product is consumed and then reported to
 * ConsumeGoogleOrderListener, while a subscription is reported at once without consuming. The
 * callbacks share mGoogleOrder and two flags that 30-second watchdog threads read and only log.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.GoogleOrderDBManager;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.IabResult;
import com.bravalio.platform.android.google.Inventory;
import com.bravalio.platform.android.google.Purchase;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.model.GoogleOrder;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

public class GooglePlayPayHelper extends AsyncTask<Void, Void, Void> {
	private Activity mActivity;
	private String uid = "";
	private String SKU = "";
	private String orderSn = "";
	private boolean isSubscribe = false;
	/**
	 * The order row this task works on: inserted at launch, or re-read or created in each callback
	 * and then written back, so each later stage overwrites what the earlier one stored.
	 */
	private GoogleOrder mGoogleOrder = null;
	private IabHelper mHelper = null;
	private IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = null;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;
	/**
	 * Each flag is set to true as soon as its callback starts; only the watchdog threads read
	 * them, and they log when a flag is still false after 30 seconds.
	 */
	private boolean isIntoPurchaseFinishedListener = false;
	private boolean isIntoConsumeFinishedListener = false;
	private ConsumeGoogleOrderListener consumeGoogleOrderListener = null;

	/**
	 * Only stores the arguments and adds the instance to Constant.googlePlayPayHelpers; no billing
	 * work starts until the task is executed. orderSn is later passed to the purchase flow and
	 * read back with getDeveloperPayload, which is how an owned purchase is matched to its order.
	 */
	public GooglePlayPayHelper(Activity activity, String uid, String SKU,
			String orderSn, boolean isSubscribe,
			ConsumeGoogleOrderListener consumeGoogleOrderListener) {
		super();
		this.mActivity = activity;
		this.uid = uid;
		this.SKU = SKU;
		this.orderSn = orderSn;
		this.isSubscribe = isSubscribe;
		Constant.googlePlayPayHelpers.add(this);
		this.consumeGoogleOrderListener = consumeGoogleOrderListener;
	}

	/**
	 * Although this runs off the UI thread, it does no blocking billing work: it wires up the
	 * helper and the listeners, and the rest happens in IabHelper callbacks.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with

		mHelper = new IabHelper(mActivity,
				Constant.base64EncodedPublicKey);
		mHelper.setUid(uid);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(Constant.isDebugMode);

		// The first callback after setup succeeds. A failed query only logs and shows a toast,
		// which ends the flow.
		mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				if (mHelper == null) {
					SDKLog.writeTOFile(
							"QueryInventoryFinishedListener: mHelper is null",
							"SDK_PURCHASE_LOG");

					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("iabhelper_is_null"));
					return;
				}

				if (result.isFailure()) {
					// handle error here
					SDKLog.writeTOFile(
							"IabHelper.onQueryInventoryFinished: QueryInventory fail {result:"
									+ result.toString() + "}",
							"SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("queryInventory_failed"));
				} else {
					inv.getAllPurchases();
					Purchase gasPurchase = inv.getPurchase(SKU);
					// No owned purchase exists for this SKU, so before buying, the code checks
					// whether this order number is already recorded with status 1 or higher; if it
					// is, no purchase is launched.
					if (gasPurchase == null) {
						GoogleOrder googleOrder = GoogleOrderDBManager
								.getGoogleOrderByOrderSn(mActivity, orderSn);
						if (googleOrder != null && googleOrder.getOrderStatus() >= 1) // 说明是旧订单
						{
							SDKLog.writeTOFile(
									"IabHelper.onQueryInventoryFinished: find old order and stop purchasing. {SKU: "
											+ SKU + " ,orderSn: " + orderSn
											+ "}", "SDK_PURCHASE_LOG");
							XinydUtils
									.logE("IabHelper.onQueryInventoryFinished: find old order and stop purchasing. {SKU: "
											+ SKU + " ,orderSn: " + orderSn + "}");
							// Marks the old order with status 4 on the object read from the
							// database; the flow then ends here.
							googleOrder.setOrderStatus(4);
						} else {
							SDKLog.writeTOFile(
									"IabHelper.onQueryInventoryFinished: no Purchased, start purchase. {SKU: "
											+ SKU + " ,orderSn: " + orderSn
											+ "}", "SDK_PURCHASE_LOG");
							XinydUtils
									.logE("IabHelper.onQueryInventoryFinished: no Purchased, start purchase. {SKU: "
											+ SKU + " ,orderSn: " + orderSn + "}");
							// Stays empty for one-time products; "subs" is stored with the order
							// so the row records the purchase type.
							String subscribe = "";
							if (isSubscribe) {
								// Both flows use request code 10001 and pass orderSn as the
								// payload that is later read back with getDeveloperPayload.
								mHelper.launchSubscriptionPurchaseFlow(
										mActivity, SKU, 10001,
										mPurchaseFinishedListener, orderSn);
								subscribe = "subs";
							} else {
								mHelper.launchPurchaseFlow(mActivity, SKU, 10001,
										mPurchaseFinishedListener, orderSn);
							}

							// Status 0 means the purchase flow has been launched but Google has
							// not yet confirmed it.
							mGoogleOrder = new GoogleOrder(uid, orderSn, 0,
									"", "", subscribe);

							// 记录value值到DBManager
							GoogleOrderDBManager.insertGoogleOrder(mActivity,
									mGoogleOrder);

							SDKLog.writeTOFile(
									"IabHelper.onQueryInventoryFinished: no Purchased, onQueryInventoryFinished return, go to OnIabPurchaseFinishedListener",
									"SDK_PURCHASE_LOG");
							XinydUtils
									.logE("IabHelper.onQueryInventoryFinished: no Purchased, onQueryInventoryFinished return, go to OnIabPurchaseFinishedListener");
							// The watchdog only logs: after 30 seconds it records that the
							// purchase callback has not fired. It never cancels or retries.
							Thread th = new Thread() {
								@Override
								public void run() {
									try {
										sleep(30 * 1000);
										if (!isIntoPurchaseFinishedListener) {
											SDKLog.writeTOFile(
													"IabHelper.onQueryInventoryFinished: no Purchased,start Purchase, after 30s don't into OnIabPurchaseFinishedListener， orderId:{"
															+ orderSn + "}",
													"SDK_PURCHASE_LOG");
											XinydUtils
													.logE("IabHelper.onQueryInventoryFinished: no Purchased,start Purchase, after 30s don't into OnIabPurchaseFinishedListener， orderId:{"
															+ orderSn + "}");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							th.start();
						}

					} else {
						// Google still holds this SKU, so that purchase is finished instead of a
						// new one being bought. The order is looked up by the payload stored with
						// the purchase, which can differ from this task's orderSn when it came
						// from an earlier attempt.
						String save_orderSn = gasPurchase.getDeveloperPayload();

						// 这里根据gasPurchase.getDeveloperPayload()更新数据库, 判断该订单是否存在数据库里
						mGoogleOrder = GoogleOrderDBManager
								.getGoogleOrderByOrderSn(mActivity, save_orderSn);
						// If no row exists for that payload, a status-1 order is built from the
						// purchase data. In both cases the order is saved through
						// updateGoogleOrder.
						if (mGoogleOrder == null) {
							mGoogleOrder = new GoogleOrder(uid, save_orderSn,
									1,
									gasPurchase.getOriginalJson(),
									gasPurchase.getOrderId(),
									isSubscribe ? "subs":"");
						} else {
							mGoogleOrder
									.setOrderStatus(1);
							mGoogleOrder.setPurchaseData(gasPurchase
									.getOriginalJson());
							mGoogleOrder.setTradeseq(gasPurchase.getOrderId());
						}
						GoogleOrderDBManager.updateGoogleOrder(mActivity,
								mGoogleOrder);

						SDKLog.writeTOFile(
								"IabHelper.onQueryInventoryFinished: had Purchased,start consume{ orderSn:"
										+ gasPurchase.getDeveloperPayload()
										+ "}",
								"SDK_PURCHASE_LOG");
						XinydUtils
								.logE("IabHelper.onQueryInventoryFinished: had Purchased,start consume{ orderSn:"
										+ gasPurchase.getDeveloperPayload()
										+ "}");
						// Subscriptions are never consumed; the caller is told at once with the
						// owned purchase.
						if (isSubscribe) {
							if (consumeGoogleOrderListener != null) {
								consumeGoogleOrderListener
										.onConsumed(gasPurchase);
							}
						} else {
							// The consume result arrives in mConsumeFinishedListener, which sets
							// status 2 and notifies the caller.
							mHelper.consumeAsync(gasPurchase,
									mConsumeFinishedListener);

							SDKLog.writeTOFile(
									"IabHelper.onQueryInventoryFinished return, go to OnConsumeFinishedListener",
									"SDK_PURCHASE_LOG");
							XinydUtils
									.logE("IabHelper.onQueryInventoryFinished return, go to OnConsumeFinishedListener");
							Thread th = new Thread() {
								@Override
								public void run() {
									try {
										sleep(30 * 1000);
										if (!isIntoConsumeFinishedListener) {
											SDKLog.writeTOFile(
													"IabHelper.onQueryInventoryFinished: had Purchased,start consume, after 30s don't into OnConsumeFinishedListener",
													"SDK_PURCHASE_LOG");
											XinydUtils
													.logE("IabHelper.onQueryInventoryFinished: had Purchased,start consume, after 30s don't into OnConsumeFinishedListener");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							th.start();
						}

					}
				}
			}
		};

		// Called when the purchase flow returns. A failure, or a purchase whose SKU is empty or
		// differs from SKU, only logs and shows a toast.
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				isIntoPurchaseFinishedListener = true;
				SDKLog.writeTOFile(
						"IabHelper.OnIabPurchaseFinishedListener:get call back",
						"SDK_PURCHASE_LOG");
				XinydUtils
						.logE("IabHelper.OnIabPurchaseFinishedListener:get call back");
				if (result.isFailure()) {
					// Handle error
					SDKLog.writeTOFile(
							"IabHelper.OnIabPurchaseFinishedListener: Purchase failed, "
									+ result.toString(), "SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("google_purchase_failed"));
					return;
				} else if (purchase != null
						&& !TextUtils.isEmpty(purchase.getSku())
						&& purchase.getSku().equals(SKU)) {
					// Only purchaseState 0 is recorded and passed on to consumption; any other
					// state returns silently and leaves the stored order unchanged.
					if (purchase.getPurchaseState() == 0) {
						// Normally this is the status-0 order created at launch, now set to status
						// 1; it is rebuilt only if this task has no order yet.
						if (mGoogleOrder == null) {
							mGoogleOrder = new GoogleOrder(uid, orderSn,
									1,
									purchase.getOriginalJson(),
									purchase.getOrderId(),
									isSubscribe ? "subs":"");

						} else {
							mGoogleOrder
									.setOrderStatus(1);
							mGoogleOrder.setPurchaseData(purchase
									.getOriginalJson());
							mGoogleOrder.setTradeseq(purchase.getOrderId());
						}
						GoogleOrderDBManager.updateGoogleOrder(mActivity,
								mGoogleOrder);

						SDKLog.writeTOFile(
								"IabHelper.OnIabPurchaseFinishedListener: Purchase finished, {orderSn: "
										+ mGoogleOrder.getOrderSn() + "}",
								"SDK_PURCHASE_LOG");
						XinydUtils
								.logE("IabHelper.OnIabPurchaseFinishedListener: Purchase finished, {orderSn: "
										+ mGoogleOrder.getOrderSn() + "}");
					} else {
						return;
					}

					// Checked after the database update, so a purchase is saved as status 1 even
					// when consumption cannot start.
					if (mHelper == null) {
						SDKLog.writeTOFile(
								"IabHelper.OnIabPurchaseFinishedListener: mHelper is null",
								"SDK_PURCHASE_LOG");
						XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("iabhelper_is_null"));

						return;
					} else {

						SDKLog.writeTOFile(
								"IabHelper.OnIabPurchaseFinishedListener: start consume, {orderSn: "
										+ mGoogleOrder.getOrderSn() + "}",
								"SDK_PURCHASE_LOG");
						XinydUtils
								.logE("IabHelper.OnIabPurchaseFinishedListener: start consume, {orderSn: "
										+ mGoogleOrder.getOrderSn() + "}");
						// This is the same split as in the inventory path: a subscription goes
						// straight to the caller, and a product is consumed first.
						if (isSubscribe) {
							if (consumeGoogleOrderListener != null) {
								consumeGoogleOrderListener
										.onConsumed(purchase);
							}
						} else {
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);

							SDKLog.writeTOFile(
									"IabHelper.OnIabPurchaseFinishedListener return, go to OnConsumeFinishedListener",
									"SDK_PURCHASE_LOG");
							XinydUtils
									.logE("IabHelper.OnIabPurchaseFinishedListener return, go to OnConsumeFinishedListener");
							Thread th = new Thread() {
								@Override
								public void run() {
									try {
										sleep(30 * 1000);
										if (!isIntoConsumeFinishedListener) {

											SDKLog.writeTOFile(
													"IabHelper.OnIabPurchaseFinishedListener:start consume, after 30s don't into OnConsumeFinishedListener",
													"SDK_PURCHASE_LOG");
											XinydUtils
													.logE("IabHelper.OnIabPurchaseFinishedListener:start consume, after 30s don't into OnConsumeFinishedListener");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							th.start();
						}

					}
				} else {
					SDKLog.writeTOFile(
							"IabHelper.OnIabPurchaseFinishedListener: purchase is null",
							"SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("google_purchase_is_null"));

					return;
				}
			}
		};

		// The final step for consumed products: on success the order is re-read by this task's
		// orderSn, set to status 2 with the purchase data and order id, saved, and only then is
		// the caller notified.
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				isIntoConsumeFinishedListener = true;
				SDKLog.writeTOFile(
						"IabHelper.OnConsumeFinishedListener:get call back",
						"SDK_PURCHASE_LOG");
				XinydUtils.logE("IabHelper.OnConsumeFinishedListener:get call back");
				if (mHelper == null) {
					SDKLog.writeTOFile(
							"IabHelper.OnConsumeFinishedListener: mHelper is null",
							"SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("iabhelper_is_null"));

					return;
				}
				// A failed consume leaves the order at status 1 and only logs and shows a toast.
				if (result.isFailure()) {
					SDKLog.writeTOFile(
							"IabHelper.OnConsumeFinishedListener:consume result is false, result:{ "
									+ result.toString() + "}"
									+ result.toString(), "SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("google_consume_failed"));
					return;
				} else if (purchase != null
						&& !TextUtils.isEmpty(purchase.getSku())
						&& purchase.getSku().equals(SKU)) {
					mGoogleOrder = GoogleOrderDBManager
							.getGoogleOrderByOrderSn(mActivity, orderSn);
					if (mGoogleOrder == null) {
						SDKLog.writeTOFile(
								"IabHelper.OnConsumeFinishedListener result isSuccess: no order in DBManager",
								"SDK_PURCHASE_LOG");
						XinydUtils
								.logE("IabHelper.OnConsumeFinishedListener result isSuccess: no order in DBManager");
						mGoogleOrder = new GoogleOrder(uid, orderSn,
								2,
								purchase.getOriginalJson(),
								purchase.getOrderId(),
								isSubscribe ? "subs":"");
					} else {
						mGoogleOrder
								.setOrderStatus(2);
						mGoogleOrder.setPurchaseData(purchase
								.getOriginalJson());
						mGoogleOrder.setTradeseq(purchase.getOrderId());
					}
					GoogleOrderDBManager.updateGoogleOrder(mActivity,
							mGoogleOrder);

					if (consumeGoogleOrderListener != null) {
						consumeGoogleOrderListener.onConsumed(purchase);
					}
				} else {
					SDKLog.writeTOFile(
							"IabHelper.OnConsumeFinishedListener: purchase is null",
							"SDK_PURCHASE_LOG");
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("google_purchase_is_null"));

					return;
				}

			}
		};

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes. It starts after every listener
		// above is set, as the setup callback may run on the UI thread at once.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// A setup failure ends the flow with a toast; otherwise the inventory query makes
				// the next decision.
				if (!result.isSuccess()) {
					SDKLog.writeTOFile(
							"IabHelper.OnIabSetupFinishedListener: IabResult setup fail{result:"
									+ result.toString() + "}",
							"SDK_PURCHASE_LOG");

					// Oh noes, there was a problem.
					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("google_play_connect_failed"));
					return;
				}
				if (mHelper == null) {
					SDKLog.writeTOFile(
							"IabHelper.OnIabSetupFinishedListener: mHelper is null",
							"SDK_PURCHASE_LOG");

					XinydToastUtil.showMessage(mActivity,XinydUtils.getMessage("iabhelper_is_null"));

					return;
				} else {
					mHelper.queryInventoryAsync(mQueryInventoryListener);
				}
			}
		});

		// Returns at once and onPostExecute is not overridden, so the task finishing says nothing
		// about how the purchase ended.
		return null;
	}

	/**
	 * Returns null until doInBackground has run.
	 */
	public IabHelper getmHelper() {
		return mHelper;
	}

	public String getOrderSn()
	{
		return orderSn;
	}
	
	/**
	 * Receives the purchase once it is done: after a successful consume for products, or as soon
	 * as an owned or newly bought subscription is confirmed.
	 */
	public interface ConsumeGoogleOrderListener{
		void onConsumed(Purchase purchase);
	}

}
