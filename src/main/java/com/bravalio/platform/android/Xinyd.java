/*
 * Static entry point that a host activity calls into. The lifecycle hooks log; onCreate,
 * onNewIntent, onActivityResult and onRequestPermissionsResult also pass data on to notification
 * reporting, Google login, purchase helpers and permission code. The create and new-intent hooks
 * report notification clicks only while Constant.activity is non-null; otherwise they only log.
 * The nested classes hold constant codes for the arguments of init and setLanguage. The remaining
 * methods are one-line delegations to config, share, ping and permission helpers.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.config.XinydMessages;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.utils.GoogleLoginHelper;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.bravalio.platform.android.notification.XinydNotification;
import com.bravalio.platform.android.ping.PingUtils;
import com.bravalio.platform.android.twitter.TwitterHelper;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class Xinyd {

	/**
	 * Numeric platform codes for init's platformID argument; MainActivity passes LANBENIA.
	 */
	public class Platform {
		public static final int LOCAL_SHENGXIAO = 1000;
		public static final int LOCAL_BAISHU = 1001;
		public static final int LOCAL_YISA = 1002;
		public static final int GAME168 = 1;
		public static final int GAME168_TEST = 2;
		public static final int CAROLGAMES = 3;
		public static final int CARO_TEST = 4;
		public static final int KRWEBGAME = 5;
		public static final int KRWEB_TEST = 6;
		public static final int LANBENIA = 7;
		public static final int COCO2_TEST = 8;
		public static final int YOTTAGAMES = 9;
		public static final int YOTTA_TEST = 10;
		public static final int LOVAGAMES = 11;
		public static final int LOVA_TEST = 12;
		public static final int DELOVAGAME = 13;
		public static final int DELOVA_TEST = 14;
		public static final int YOTTA168 = 15;
		public static final int YOTTA168_TEST = 16;
		public static final int TEST = 17;
	}

	/**
	 * Language codes in language_COUNTRY form; setLanguage accepts one only when
	 * XinydMessages.messages has an entry under that exact key.
	 */
	public class Language {
		public static final String LANG_EN = "en_EN";
		public static final String LANG_US = "en_US";
		public static final String LANG_RU = "ru_RU";
		public static final String LANG_ES = "es_ES";
		public static final String LANG_ZH_TW = "zh_TW";
		public static final String LANG_ZH_CN = "zh_CN";
		public static final String LANG_JP = "ja_JP";
		public static final String LANG_KR = "ko_KR";
		public static final String LANG_IT = "it_IT";
		public static final String LANG_DE = "de_DE";
		public static final String LANG_TR = "tr_TR";
		public static final String LANG_FR = "fr_FR";
		public static final String LANG_AR = "ar_SA";
	}

	public class TpTypes {
		public static final String FACEBOOK = "fb";
		public static final String GOOGLE = "google";
		public static final String DEVICE = "anonymous";
		public static final String WEIBO = "weibo";
		public static final String WECHAT = "wechat";
		public static final String VK = "vk";
		public static final String LINE = "line";
		public static final String AMAZON = "amazon";
		public static final String MOBILE = "mobile";
		public static final String EMAIL = "email";
		public static final String TWITTER = "twitter";
		public static final String GOOGLE_PLAY_GAMES = "gpg";
	}

	/**
	 * Mode strings for init's mode argument; MainActivity passes MODE_ANONYMOUS_ONLY.
	 */
	public class Mode {
		public static final String MODE_CN = "mode_cn";
		public static final String MODE_CN_CHANNEL = "mode_cn_channel";
		public static final String MODE_ANONYMOUS_ONLY = "anonymous_only";
		public static final String MODE_ABROAD_ANONYMOUT_ONLY = "abroad_anonymout_only";
		public static final String MODE_ABROAD_ALWAYS_SHOW = "abroad_always_show";
	}

	/**
	 * An unknown code is ignored and the previous language is kept, en_EN until first changed. For
	 * example, setLanguage("pt_BR") changes nothing unless messages holds that key.
	 */
	public static void setLanguage(String name) {
		if (XinydMessages.messages.get(name) != null) {
			Constant.language = name;
		}
	}

	public static void xinydOnCreate(Bundle savedInstanceState) {
		XinydUtils.logE("activity oncreate");
		if (Constant.activity != null) {
			// Reports a click for the launching intent's notice_id extra; when the extra is
			// absent, null is passed to reportNotification.
			Intent intent = Constant.activity.getIntent();
			if (intent != null) {
				String notificationID = intent.getStringExtra("notice_id");
				XinydNotification.reportNotification(notificationID, "click");
			}
		}
	}

	public static void xinydOnStart() {
		XinydUtils.logE("activity onstart");
	}

	public static void xinydOnResume() {
		XinydUtils.logE("activity onresume");
	}

	public static void xinydOnPause() {
		XinydUtils.logE("activity onpause");
	}

	public static void xinydOnStop() {
		XinydUtils.logE("activity onstop");
	}

	public static void xinydOnDestroy() {
		XinydUtils.logE("activity ondestroy");
	}

	public static void xinydOnRestart() {
		XinydUtils.logE("activity onrestart");
	}

	public static void xinydOnNewIntent(Intent intent) {
		XinydUtils.logE("activity onnewIntent");
		// The same intent also goes to the Google login helper, but only while its isBrowserLogin
		// flag is set.
		if (Constant.activity != null && intent != null) {
			String notificationID = intent.getStringExtra("notice_id");
			XinydNotification.reportNotification(notificationID, "click");
			if (GoogleLoginHelper.isBrowserLogin) {
				GoogleLoginHelper.onNewIntent(intent);
			}
		}
	}

	public static void xinydOnActivityResult(int requestCode, int resultCode, Intent data) {
		XinydUtils.logE("activity onactivityresult: requestCode: " + requestCode + ", resultCode: " + resultCode);

		// Every result with request code 10001 is routed to a purchase helper, a cancelled or
		// failed one too; every result still reaches the third-party handler below.
		if	(requestCode == 10001)	{
			// Stays null unless a registered helper's order serial equals the purchase payload.
			IabHelper mHelper = null;
			String orderSN = "";

			// If data is null or lacks valid purchase JSON, the exception is caught and orderSN
			// stays empty. This sends the result to the fallback loop below, unless some helper's
			// serial is also empty.
			try {
				JSONObject obj = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
				orderSN = obj.optString("developerPayload");
			} catch	(Exception ex) {
				ex.printStackTrace();
			}

			// There is no break, so when two helpers share a serial the later one wins. With
			// serials [A, B, A] and payload A, the helper at index 2 is chosen.
			for(int i = 0; i < Constant.googlePlayPayHelpers.size(); i++) {
				String tempOrderSN = Constant.googlePlayPayHelpers.get(i).getOrderSn();
				if(orderSN.equals(tempOrderSN)) {
					mHelper = Constant.googlePlayPayHelpers.get(i).getmHelper();
				}
			}

			// A cancelled or failed purchase carries no payload; its result goes to the helper
			// whose purchase is still waiting for it.
			if(mHelper != null) {
				mHelper.handleActivityResult(requestCode, resultCode, data);
			} else {
				// Offers the result to each helper in list order and stops at the first that
				// returns true. If none does, no purchase helper handles it.
				for(int i = 0; i < Constant.googlePlayPayHelpers.size(); i++) {
					IabHelper waiting = Constant.googlePlayPayHelpers.get(i).getmHelper();
					if(waiting != null && waiting.handleActivityResult(requestCode, resultCode, data)) {
						break;
					}
				}
			}
		}

		// Runs for every request code, 10001 included, after any purchase routing.
		XinydThirdPartyUtils.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void xinydOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Forwards unchanged to XinydPermission, the same class that serves checkPermissions and
		// reqeustPermissions.
		XinydPermission.xinydOnRequestPermissionResult(requestCode, permissions, grantResults);
	}

	/**
	 * Passes every argument unchanged to XinydConfig.initSDK. Several adjacent arguments are
	 * Strings, so their order matters; for example, packageName comes before resPackageName.
	 */
	public static void init(Activity activity, int gameID, String language, int platformID, String gameClientID, String gameClientSecret, boolean isDebugMode, String mode, String packageName, String resPackageName) {
		XinydConfig.initSDK(activity, gameID, language, platformID, gameClientID, gameClientSecret, isDebugMode, mode, packageName, resPackageName);
	}

	public static void getGamePackageInfomation(XinydInterface.onGetGamePackageInfoListener listener) {
		XinydConfig.getGamePackageInfomation(listener);
	}

	public static void afterLogin() {
		XinydConfig.afterLogin();
	}

	public static void facebookShare(boolean useAppLink, String serverUrl, String title, String redirectUrl, String description, String imgUrl, String hashTag, String requestMsg, XinydInterface.onThirdPartyShareListener listener) {
		FacebookHelper.share(useAppLink, serverUrl, title, redirectUrl, description, imgUrl, hashTag, requestMsg, listener);
	}

	public static void twitterShare(String title, String url, String picture, XinydInterface.onTwitterShareListener listener){
		TwitterHelper.share(title, url, picture, listener);
	}
	
	public static void pingAddressAndReportMessage(String flag, String[] address, boolean isReportFlag, XinydInterface.onReportPingResultListener listener) {
		// PingUtils reports back through listener.onComplete with a JSONArray.
		PingUtils.reportMessageToBackupPlatformWithPingAddress(flag, address, isReportFlag, listener);
	}
	
	public static void uploadGameLogFile(String server, String filePath, XinydInterface.onUploadGameLogFileListener listener){
		PingUtils.uploadGameLogFile(server, filePath, listener);
	}
	
	/**
	 * check permission
	 */
	public static void checkPermissions(String[] permissions, XinydInterface.onCheckPermissionListener listener){
		XinydPermission.checkPermission(permissions, listener);
	}
	
	/**
	 * request permissions
	 */
	public static void reqeustPermissions(String[] permissions, XinydInterface.onRequestPermissionListener listener){
		XinydPermission.requestPermission(permissions, listener);
	}

}
