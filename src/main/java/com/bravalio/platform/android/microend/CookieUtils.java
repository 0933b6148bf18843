/*
 * Copies the game page's cookies between the web view's CookieManager and private preferences, one
 * entry per page URL. init turns cookies on, and setCookies restores what saveCookies stored for
 * the same URL string.
 */
package com.bravalio.platform.android.microend;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Keeps the game page's cookies in preferences across launches: saved on pause, set again before
 * the page loads.
 */
public class CookieUtils {

	private static final String PREFERENCES = "xinyd_cookies";

	public static void init(WebView webView) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);
	}

	public static void setCookies(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The key is the exact URL string, so a URL differing in any character finds nothing.
		String cookies = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(url, "");
		CookieManager cookieManager = CookieManager.getInstance();
		// For example, a stored "a=1; b=2" sets a=1 and then b=2 on url; empty pieces are skipped.
		for (String cookie : cookies.split(";")) {
			if (!TextUtils.isEmpty(cookie.trim())) {
				cookieManager.setCookie(url, cookie.trim());
			}
		}
		// flush writes the cookies to storage right away.
		cookieManager.flush();
	}

	public static void saveCookies(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// getCookie gives null when url has no cookies, and the saved value is then left as it
		// was.
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) {
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(url, cookies).commit();
		}
	}
}
