/*
 * Starts a LINE login with the channel id from the game package info. It reports the answer from
 * onActivityResult through XinydThirdPartyUtils.reportLogin and then clears the stored listener.
 */
package com.bravalio.platform.android.line;

import android.content.Intent;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineLoginHelper {

	/**
	 * Differs from GoogleLoginHelper's code, so each helper ignores the other's results.
	 */
	private static final int REQUEST_CODE = 9002;

	private static XinydInterface.onThirdPartyLoginListener mListener;

	public static void login(XinydInterface.onThirdPartyLoginListener listener) {
		mListener = listener;
		Constant.activity.startActivityForResult(LineLoginApi.getLoginIntent(Constant.activity, Constant.lineChannelID), REQUEST_CODE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		LineLoginApi.LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
		XinydThirdPartyUtils.reportLogin(mListener, resultCode,
				result == null ? null : XinydThirdPartyUtils.getParams(result.userId, result.displayName, result.accessToken));
		mListener = null;
	}
}
