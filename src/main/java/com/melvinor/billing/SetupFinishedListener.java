package com.melvinor.billing;

public interface SetupFinishedListener {
	/**
	 * Reports how billing setup ended; result says whether billing calls can follow.
	 */
	void onSetupFinished(BillingResult result);
}
