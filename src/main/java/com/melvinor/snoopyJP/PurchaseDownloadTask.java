/*
 * Starts a purchase download with the URL and request type the activity holds when this runs, not
 * when it was built.
 */
package com.melvinor.snoopyJP;

class PurchaseDownloadTask implements Runnable {
    final InfobarMessageHandler infobar;

    PurchaseDownloadTask(InfobarMessageHandler infobar) {
        this.infobar = infobar;
    }

    @Override
    public void run() {
        SnoopysStreetFairActivity.DownloadFromUrlForPurchase( SnoopysStreetFairActivity.pendingUrl, SnoopysStreetFairActivity.pendingRequestType, null );
    }
}
