/*
 * Handles the result of the initial inventory query. A failure is only logged. On success it scans
 * SnoopysStreetFairActivity.catalogItems in array order. The first SKU that the inventory holds a
 * purchase for is stored in the activity's ownedPurchase, and that SKU is passed to
 * ConfirmToAliveNativePre.
 */
package com.melvinor.snoopyJP;

import com.melvinor.billing.BillingResult;
import com.melvinor.billing.Inventory;
import com.melvinor.billing.OnQueryInventoryFinishedListener;

class InventoryQueryListener implements OnQueryInventoryFinishedListener {
	final SnoopysStreetFairActivity activity;
	InventoryQueryListener (SnoopysStreetFairActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		SnoopysStreetFairActivity.logging("Query inventory finished.");
	
		if (result.isFailure()) {
			SnoopysStreetFairActivity.logging("Failed to query inventory: " + result);
			return;
		} else {
			SnoopysStreetFairActivity.logging("Query inventory was successful.");
			try{
			// the first owned catalog item is handed on to the game
			for (int i = 0; i < SnoopysStreetFairActivity.catalogItems.length; i++)
			{
				// Null slots in the catalog array are skipped.
				if(SnoopysStreetFairActivity.catalogItems[i] != null)
				{
				SnoopysStreetFairActivity.logging("sku:" +SnoopysStreetFairActivity.catalogItems[i].sku); 
				SnoopysStreetFairActivity.logging("nameID:" + SnoopysStreetFairActivity.catalogItems[i].title);
				String nType = SnoopysStreetFairActivity.catalogItems[i].sku;
				if(inventory.hasPurchase(nType))
				{
					activity.ownedPurchase = inventory.getPurchase(nType);
					SnoopysStreetFairActivity.ConfirmToAliveNativePre(nType);
					// Because of this break, at most one purchase is handed on per query, even
					// when several items are owned.
					break;
				}
				}
			}
			SnoopysStreetFairActivity.logging("Initial inventory query finished; onQueryInventoryFinished.");
	}
	catch (Exception e) {
		SnoopysStreetFairActivity.logging("onQueryInventoryFinished has errors:" + e.toString());
	} finally {
		SnoopysStreetFairActivity.logging("onQueryInventoryFinished end");
	}

}

}
}
