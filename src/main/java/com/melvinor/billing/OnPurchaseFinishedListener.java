/*
 * Callback that receives a purchase flow's BillingResult and the resulting Purchase.
 */
package com.melvinor.billing;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
