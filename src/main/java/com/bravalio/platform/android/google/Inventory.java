/*
 * Holds owned purchases keyed by SKU, filled by IabHelper during queries.
 */
package com.bravalio.platform.android.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {
	/**
	 * Insertion order is kept, and a second purchase with the same SKU replaces the first.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<>(purchases.values());
	}
}
