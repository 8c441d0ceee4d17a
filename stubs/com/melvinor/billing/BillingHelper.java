/*
 * STAND-IN for the store's in-app billing service (Google Play billing), which is not rebuilt.
 * It answers unpaid: setup succeeds, the inventory is empty and every purchase fails as not paid.
 * Only a test's own call to placePurchase puts an owned purchase into it, which a query then
 * reports and a purchase of its SKU answers with; nothing in the program calls that method.
 */
package com.melvinor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingHelper {
	public static final int RESPONSE_USER_CANCELED = 1;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	public static final int RESPONSE_ITEM_NOT_OWNED = 8;

	private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private boolean setupDone;

	public BillingHelper(Context context) {
	}

	public void startSetup(SetupFinishedListener listener) {
		setupDone = true;
		listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
	}

	public void queryInventoryAsync(OnQueryInventoryFinishedListener listener) {
		if (!setupDone) {
			listener.onQueryInventoryFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing not set up."), null);
			return;
		}
		Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.addPurchase(purchase);
		}
		listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refreshed."), inventory);
	}

	/** The store's purchase screen is not rebuilt: only a SKU that a test placed is paid. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) {
		Purchase purchase = owned.get(sku);
		if (purchase == null) {
			listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "Purchase not paid: " + sku), null);
		} else {
			listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_OK, "Purchase successful."), purchase);
		}
	}

	/** No purchase screen is ever started, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.remove(purchase.getSku()) == purchase) {
			listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESPONSE_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new BillingResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase));
		}
	}

	/** For tests only: the store reports this purchase as owned until it is consumed. */
	public void placePurchase(Purchase purchase) {
		owned.put(purchase.getSku(), purchase);
	}
}
