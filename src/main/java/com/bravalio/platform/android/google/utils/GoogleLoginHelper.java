/*
 * Starts one Google sign-in at a time and reports its outcome through
 * XinydThirdPartyUtils.reportLogin. The host activity routes the answers: onActivityResult handles
 * the Play services path, and onNewIntent handles the browser redirect. Both report to the
 * listener stored by the last login call and then clear it. isBrowserLogin is set when the browser
 * opens and cleared when the redirect arrives.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google sign-in through Play services where they are available, else through the platform's
 * login page in the browser, which returns to the app as packageName://google_login with the
 * user's id, name and access_token (none when the user left).
 */
public class GoogleLoginHelper {

	/**
	 * Tells this helper's sign-in result apart from other activity results.
	 */
	private static final int REQUEST_CODE = 9001;

	/** True while a browser login is under way. */
	public static boolean isBrowserLogin = false;

	/**
	 * Shared by both paths; a second login before the first answer replaces it.
	 */
	private static XinydInterface.onThirdPartyLoginListener mListener;

	public static void login(XinydInterface.onThirdPartyLoginListener listener) {
		mListener = listener;
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity) == ConnectionResult.SUCCESS) {
			Constant.activity.startActivityForResult(GoogleSignIn.getSignInIntent(Constant.activity), REQUEST_CODE);
		} else {
			isBrowserLogin = true;
			// The page is platformURL followed by google_login, with game_id and a redirect_uri
			// made of packageName and ://google_login, which onNewIntent matches by host.
			Uri page = Uri.parse(Constant.platformURL + "google_login").buildUpon()
					.appendQueryParameter("game_id", String.valueOf(Constant.gameID))
					.appendQueryParameter("redirect_uri", Constant.packageName + "://google_login").build();
			Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		GoogleSignIn.Account account = GoogleSignIn.getSignedInAccountFromIntent(data);
		// The activity's result code is passed on; without an account the params are null.
		XinydThirdPartyUtils.reportLogin(mListener, resultCode,
				account == null ? null : XinydThirdPartyUtils.getParams(account.id, account.displayName, account.idToken));
		mListener = null;
	}

	public static void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		// Only intents whose data has host google_login are taken; any other intent leaves the
		// listener waiting.
		if (uri == null || !"google_login".equals(uri.getHost())) {
			return;
		}
		isBrowserLogin = false;
		String id = uri.getQueryParameter("id");
		// A missing id means the user left, so the login is reported as cancelled. name and
		// access_token are passed as given, possibly null.
		XinydThirdPartyUtils.reportLogin(mListener, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				XinydThirdPartyUtils.getParams(id, uri.getQueryParameter("name"), uri.getQueryParameter("access_token")));
		mListener = null;
	}
}
