/*
 * Callback that receives an inventory query's BillingResult and the Inventory found.
 */
package com.melvinor.billing;

public interface OnQueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
