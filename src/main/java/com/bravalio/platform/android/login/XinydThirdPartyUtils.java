/*
 * Starts a sign-in with one of several external identity providers and funnels their results back
 * to a single listener type. login picks a provider helper by a short code, and the host screen's
 * activity results must then go through onActivityResult so each helper can see them. getParams
 * builds the id/name/access_token map that reportLogin hands to the listener on success.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.content.Intent;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.google.utils.GoogleLoginHelper;
import com.bravalio.platform.android.line.LineLoginHelper;
import com.bravalio.platform.android.twitter.TwitterHelper;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.vk.VKLoginHelper;

import java.util.HashMap;

public class XinydThirdPartyUtils {

	public static void login(String tpType, XinydInterface.onThirdPartyLoginListener listener) {
		// An unknown code hits the empty default, so the listener is never called; a null tpType
		// throws NullPointerException from the string switch.
		switch (tpType) {
		case "google":
			GoogleLoginHelper.login(listener);// 谷歌登陆
			break;
		
		case "twitter":
			TwitterHelper.login(listener);// TW登陆
			break;
		case "fb":
			FacebookHelper.login(listener);// FB登陆
			break;
		case "vk":
			VKLoginHelper.login(listener);
			break;
		case "line":
			LineLoginHelper.login(listener);
			break;
		default:
			break;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to all five helpers in turn; this method does not look at requestCode
		// itself.
		GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.onActivityResult(requestCode, resultCode, data);
		LineLoginHelper.onActivityResult(requestCode, resultCode, data);
		VKLoginHelper.onActivityResult(requestCode, resultCode, data);
		TwitterHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**获得第三方登录的参数
	 */
	public static HashMap<String, String> getParams(String id, String name, String access_token) {
		// Null arguments are stored as null values, because HashMap accepts them.
		HashMap<String, String> params = new HashMap<>();
		params.put("id", id);
		params.put("name", name);
		params.put("access_token", access_token);
		return params;
	}

	/**
	 * Hands a provider's sign-in answer to the listener: the user when the screen returned one, a
	 * failure when it returned none, a cancel when the screen was left.
	 */
	public static void reportLogin(XinydInterface.onThirdPartyLoginListener listener, int resultCode, HashMap<String, String> userInfo) {
		if (listener == null) {
			return;
		}
		// The result code is checked first, so a non-OK result reports a cancel even when userInfo
		// is present.
		if (resultCode != Activity.RESULT_OK) {
			listener.onCanceled();
		} else if (userInfo == null) {
			listener.onFailed(-1, XinydUtils.getMessage("login_failed"));
		} else {
			listener.onSuccessed(userInfo);
		}
	}

}
