/*
 * Handles the outcome of a purchase flow. A failure is reported with ConfirmToAliveNative(-1, 0,
 * false). A success stores the purchase in the activity's ownedPurchase and passes its SKU to
 * ConfirmToAliveNativePre. Both paths reset the progress bar with fromNative_ProgressBar(0).
 */
package com.melvinor.snoopyJP;

import com.melvinor.billing.BillingResult;
import com.melvinor.billing.OnPurchaseFinishedListener;
import com.melvinor.billing.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
	final SnoopysStreetFairActivity activity;
	PurchaseFinishedListener (SnoopysStreetFairActivity activity)
	{
		this.activity=activity;
	}

		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			
			SnoopysStreetFairActivity.logging("Purchase finished: " + result + ", purchase: "
					+ purchase);
			
			if (result.isFailure()) {
				SnoopysStreetFairActivity.logging("Error purchasing: " + result);
				SnoopysStreetFairActivity.ConfirmToAliveNative(-1,0,false);
				
				CC_Android.fromNative_ProgressBar(0);
				// The early return leaves ownedPurchase unchanged after a failure.
				return;
			}
			
		
			SnoopysStreetFairActivity.logging("Purchase successful.");
		
			activity.ownedPurchase = purchase;
			SnoopysStreetFairActivity.ConfirmToAliveNativePre(purchase.getSku());
				CC_Android.fromNative_ProgressBar(0);

		}
	
}
