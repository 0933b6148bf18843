/*
 * login stores the listener and starts the VK login intent under request code 9003.
 * onActivityResult ignores other codes and hands the result code to reportLogin, together with the
 * token's user id, name and access token, or null when there is no token. It then clears the
 * listener, so a later result finds none.
 */
package com.bravalio.platform.android.vk;

import android.content.Intent;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.login.XinydThirdPartyUtils;
import com.vk.sdk.VKSdk;

public class VKLoginHelper {

	private static final int REQUEST_CODE = 9003;

	private static XinydInterface.onThirdPartyLoginListener mListener;

	public static void login(XinydInterface.onThirdPartyLoginListener listener) {
		mListener = listener;
		Constant.activity.startActivityForResult(VKSdk.getLoginIntent(Constant.activity), REQUEST_CODE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		VKSdk.VKAccessToken token = VKSdk.getAccessToken(data);
		XinydThirdPartyUtils.reportLogin(mListener, resultCode,
				token == null ? null : XinydThirdPartyUtils.getParams(token.userId, token.userName, token.accessToken));
		mListener = null;
	}
}
