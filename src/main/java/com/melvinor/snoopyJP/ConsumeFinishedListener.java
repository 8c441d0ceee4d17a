/*
 * Handles the result of consuming an in-app purchase. On success it writes the order to the
 * purchase database, then passes the product ID to SnoopysStreetFairActivity.boughtToxin. On
 * failure it passes the product ID to consumeFailed instead. The offer values are read from
 * CC_Android's static fields at this moment, so those fields must hold the current offer when
 * consumption finishes.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import com.melvinor.billing.BillingResult;
import com.melvinor.billing.OnConsumeFinishedListener;
import com.melvinor.billing.Purchase;
import com.melvinor.billing.PurchaseDbAdapter;
import com.melvinor.billing.PurchaseState;

class ConsumeFinishedListener implements OnConsumeFinishedListener {
	final SnoopysStreetFairActivity activity;
	ConsumeFinishedListener (SnoopysStreetFairActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {

		SnoopysStreetFairActivity.logging("Consumption finished. Purchase: " + purchase
				+ ", result: " + result);

		if (result.isSuccess()) {
			SnoopysStreetFairActivity.logging("Consumption successful. Provisioning.");
			
			String proID = purchase.getSku();
			String ordID = purchase.getOrderId();
			long purchDate = purchase.getPurchaseTime();
			String devPay = purchase.getDeveloperPayload();
			
            Log.d("TOXIN","orderID:"+ordID.toString()+" productID:"+proID.toString());
            
            PurchaseDbAdapter dbadapter = new PurchaseDbAdapter(SnoopysStreetFairActivity.appContext);
            
            // The value from getExpId decides which offer values go into the row.
            int expId=SnoopysStreetFairActivity.getExpId(proID);
            Log.d("onConsumeFinished", "expId ="+expId+" offerType="+CC_Android.iapOfferType);
            // offer data is stored only for sale items or when an offer item is set
           		if (expId >= 9) {
           			dbadapter.insert(ordID, proID,
           					PurchaseState.PURCHASED, purchDate, 
           					devPay, CC_Android.iapOfferSd, CC_Android.iapOfferItemId);   					
        		}
        		else 
        		if(expId < 9 && CC_Android.iapOfferItemId > 0)
           		{
        			dbadapter.insert(ordID, proID, 
        					PurchaseState.PURCHASED, purchDate, 
        					devPay, -1, CC_Android.iapOfferItemId);
           		}
           		else{
           			dbadapter.insert(ordID, proID,
           					PurchaseState.PURCHASED, purchDate,
           					devPay,	-1,-1);
           			
           		}
      
            dbadapter.close();
            
            Log.d("onConsumeFinished", "iapOfferSD = "+CC_Android.iapOfferSd+" iapOfferItemID = "+ CC_Android.iapOfferItemId);
           
			// Provisioning happens only after the row has been inserted and the adapter closed.
			SnoopysStreetFairActivity.boughtToxin(purchase
					.getSku());
		} else {
			// A failed consume writes no database row.
			SnoopysStreetFairActivity.logging("Error while consuming: " + result);
			SnoopysStreetFairActivity.consumeFailed(purchase.getSku());
		}

		SnoopysStreetFairActivity.logging("End consumption flow.");
		
	
	}
}
