package com.melvinor.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned, not yet consumed purchases, keyed by sku.
 */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * A later purchase of the same sku replaces the earlier one, so there is one entry per sku.
	 */
	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
