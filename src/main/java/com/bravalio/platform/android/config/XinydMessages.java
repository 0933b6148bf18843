/*
 * Holds the SDK's user-facing texts in one static two-level map, filled once when the class loads.
 */
package com.bravalio.platform.android.config;

import java.util.HashMap;

/**
 * The texts the SDK shows, language name → (key → text). en_EN is the fallback.
 */
public class XinydMessages {

	/**
	 * Public and mutable, so any code can read or change the texts; HashMap.get returns null for a
	 * language or key the map lacks.
	 */
	public static HashMap<String, HashMap<String, String>> messages = new HashMap<>();

	static {
		HashMap<String, String> en = new HashMap<>();
		en.put("get_game_url_failed", "Failed to get the game address. Please check your network and try again.");
		en.put("google_play_connect_failed", "Could not connect to Google Play.");
		en.put("iabhelper_is_null", "The purchase service is not ready.");
		en.put("queryInventory_failed", "Failed to query your purchases.");
		en.put("google_purchase_failed", "The purchase failed.");
		en.put("google_purchase_is_null", "No purchase was returned.");
		en.put("google_consume_failed", "Failed to complete the purchase.");
		en.put("fb_user_id_is_null", "Facebook returned no user id.");
		en.put("unknown_error", "Unknown error.");
		en.put("login_failed", "Login failed.");
		en.put("close", "Close");
		messages.put("en_EN", en);

		// zh_TW carries the same eleven keys as en_EN, so a new text key belongs in both maps.
		HashMap<String, String> tw = new HashMap<>();
		tw.put("get_game_url_failed", "獲取遊戲地址失敗，請檢查網絡後重試。");
		tw.put("google_play_connect_failed", "無法連接Google Play。");
		tw.put("iabhelper_is_null", "支付服務尚未就緒。");
		tw.put("queryInventory_failed", "查詢購買記錄失敗。");
		tw.put("google_purchase_failed", "購買失敗。");
		tw.put("google_purchase_is_null", "未返回購買資訊。");
		tw.put("google_consume_failed", "完成購買失敗。");
		tw.put("fb_user_id_is_null", "Facebook未返回用戶ID。");
		tw.put("unknown_error", "未知錯誤。");
		tw.put("login_failed", "登入失敗。");
		tw.put("close", "關閉");
		messages.put("zh_TW", tw);
	}
}
