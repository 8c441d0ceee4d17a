package com.melvinor.billing;

/**
 * State of a purchase as recorded in the purchase database.
 */
public enum PurchaseState {
	/**
	 * Rows store the ordinal, so new states go after PURCHASED to keep old rows valid.
	 */
	PURCHASED;
}
