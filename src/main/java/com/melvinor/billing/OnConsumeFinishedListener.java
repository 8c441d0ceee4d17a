/*
 * Callback that receives a purchase and the BillingResult of consuming it.
 */
package com.melvinor.billing;

public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
