/*
 * Holds the SDK's settings as mutable static fields with no synchronization, so each reader sees
 * whatever was last written. In the shown code, Xinyd.setLanguage writes language. Xinyd reads
 * activity and googlePlayPayHelpers when routing results, and XinydAFTracking reads activity and
 * channel for every event.
 */
package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.google.utils.GooglePlayPayHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class Constant {

	/**
	 * Host activity that analytics events are sent with. xinydOnCreate and xinydOnNewIntent report
	 * nothing while it is null.
	 */
	public static Activity activity;
	public static int gameID = -1;
	/**
	 * Defaults to the same code as Xinyd.Language.LANG_EN.
	 */
	public static String language = "en_EN";
	public static String resPackageName;// resource package name
	public static String packageName;// java package name, R file
	public static String clientID = "";
	public static String clientSecret = "";
	public static boolean isDebugMode = false;
	public static String channel = "";

	public static String deviceID = "";
	public static boolean isFirstInstall = false;
	public static String attributeLang = "";
	public static JSONObject gamePackageInfoObject = null;
	
	public static String mode;
	public static String fbAppID="";
	
	public static String gameDomain="";
	
	public static String base64EncodedPublicKey = "";
	
	public static String googlePaymentID = "";
	
	public static String googlePaymentCurrency = "";
	public static boolean isNeedFbPurchaseAmountTracking = false;
	
	public static String miroendURL = "";
	
	public static String lineChannelID = "";
	public static String twitterAppKey = "";
	public static String twitterAppSecret = "";
	
	public static String channelID = "";
	public static String purchaseExtra = "";

	public static final String XYD_SDK_VERSION = "2.190306.1";
	public static String platformURL;
	public static String backupPlatformURL;
	public static String rootPlatformURL;
	public static String payPlatformURL;

	/**
	 * Each entry pairs an order serial with a purchase helper; xinydOnActivityResult searches this
	 * list in order to route purchase results.
	 */
	public static ArrayList<GooglePlayPayHelper> googlePlayPayHelpers = new ArrayList<>();
}
