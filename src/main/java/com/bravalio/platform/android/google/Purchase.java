/*
 * Wraps one purchase's JSON text and reads its fields on demand.
 */
package com.bravalio.platform.android.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, from its JSON data.
 */
public class Purchase {
	/**
	 * Kept as received, the same text verifyPurchase checked the signature over.
	 */
	private final String originalJson;
	private final JSONObject json;

	public Purchase(String originalJson) throws JSONException {
		this.originalJson = originalJson;
		// Malformed JSON throws here, so every Purchase holds a parsed object.
		this.json = new JSONObject(originalJson);
	}

	public String getOrderId() {
		// Missing fields read as an empty string, or as 0 for purchaseState.
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
