/*
 * Runs Twitter login and share through activity results. login and share each store their listener
 * in a static field and start Twitter's intent under their own request code, 140 or 141. The host
 * activity must pass its onActivityResult here, so that the matching listener is called and then
 * cleared. Only one login and one share can be waiting at a time: a second call replaces the
 * waiting listener.
 */
package com.bravalio.platform.android.twitter;

import android.app.Activity;
import android.content.Intent;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.twitter.sdk.android.Twitter;

public class TwitterHelper {

	private static final int LOGIN_REQUEST_CODE = 140;
	private static final int SHARE_REQUEST_CODE = 141;

	private static XinydInterface.onThirdPartyLoginListener mLoginListener;
	private static XinydInterface.onTwitterShareListener mShareListener;

	public static void login(XinydInterface.onThirdPartyLoginListener listener) {
		mLoginListener = listener;
		Constant.activity.startActivityForResult(
				Twitter.getLoginIntent(Constant.activity, Constant.twitterAppKey, Constant.twitterAppSecret), LOGIN_REQUEST_CODE);
	}

	/**
	 * Opens Twitter's composer with the title, link and picture; the listener hears how it ended.
	 */
	public static void share(String title, String url, String picture, XinydInterface.onTwitterShareListener listener) {
		mShareListener = listener;
		Constant.activity.startActivityForResult(Twitter.getComposerIntent(Constant.activity, title, url, picture), SHARE_REQUEST_CODE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST_CODE) {
			// The session is read from the result data. Without one, reportLogin gets null params
			// along with the result code.
			Twitter.Session session = Twitter.getSession(data);
			XinydThirdPartyUtils.reportLogin(mLoginListener, resultCode,
					session == null ? null : XinydThirdPartyUtils.getParams(session.userId, session.userName, session.authToken));
			mLoginListener = null;
		} else if (requestCode == SHARE_REQUEST_CODE && mShareListener != null) {
			if (resultCode == Activity.RESULT_OK) {
				mShareListener.onSuccess();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				mShareListener.onCancel();
			} else {
				mShareListener.onFailure();
			}
			mShareListener = null;
		}
	}
}
