/*
 * Receives the in-app billing setup result and only logs it: a failure logs the result and returns
 * early, and a success logs a confirmation.
 */
package com.melvinor.snoopyJP;

import com.melvinor.billing.BillingResult;
import com.melvinor.billing.SetupFinishedListener;

class BillingSetupListener implements SetupFinishedListener {
    final SnoopysStreetFairActivity activity;

	BillingSetupListener( SnoopysStreetFairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		SnoopysStreetFairActivity.logging("Setup finished.");

        // No state is changed on either path, so other code cannot learn the setup outcome through
        // this listener.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            SnoopysStreetFairActivity.logging("Problem setting up in-app billing: " + result);
            return;
        } else {
        	SnoopysStreetFairActivity.logging("iab Setup successful.");
        }

	}
}
