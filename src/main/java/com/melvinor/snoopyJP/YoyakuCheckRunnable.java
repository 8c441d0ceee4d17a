package com.melvinor.snoopyJP;

import android.util.Log;

class YoyakuCheckRunnable implements Runnable {
	final SnoopysStreetFairActivity activity;
	
	YoyakuCheckRunnable (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}

	/**
	 * The nickname flag is read before update() so it can be put back after the other flags are
	 * reset.
	 */
	public void run() {
		boolean nickname = SnoopysStreetFairActivity.googleAds != null && SnoopysStreetFairActivity.googleAds.pendingStart;
		boolean connectionFailed;
		if (SnoopysStreetFairActivity.googleAds == null) {
			activity.popupHandler.postDelayed(this, 1000);
		} else if (SnoopysStreetFairActivity.googleAds.needsDownload) {

			SnoopysStreetFairActivity.googleAds.advanceVerifyState();
			
				// Stopping takes priority over regenerating when both flags are set; both flags
				// are then cleared.
				if (SnoopysStreetFairActivity.googleAds.stopRequested) {
					Log.e("-----=====@@@@@@","@@@@@=====-----stopYoyaku");
					activity.stopGoogle();
					SnoopysStreetFairActivity.googleAds.retryPending = false;
					SnoopysStreetFairActivity.googleAds.stopRequested = false;
					SnoopysStreetFairActivity.googleAds.pendingStart = nickname;
				} else {
					if (SnoopysStreetFairActivity.googleAds.retryPending) {
						Log.e("-----=====@@@@@@","@@@@@=====-----regenarate");
						// stop polling while busy
						if(SnoopysStreetFairActivity.googleAds.downloadInProgress){
							return;
						}
						
						activity.reGenarateGoogleResource();
						SnoopysStreetFairActivity.googleAds.retryPending = false;
						SnoopysStreetFairActivity.googleAds.stopRequested = false;
						SnoopysStreetFairActivity.googleAds.pendingStart = nickname;
					} else {
						SnoopysStreetFairActivity.googleAds.onTick();	
					}
				}
			// Polling continues every 900 ms until the connection has failed. A not-ready state
			// also ends polling, since no repost happens.
			connectionFailed = SnoopysStreetFairActivity.connectionFailed;
			if (!connectionFailed) {
				activity.popupHandler.postDelayed(this,900);
			}
		}
	}
}
