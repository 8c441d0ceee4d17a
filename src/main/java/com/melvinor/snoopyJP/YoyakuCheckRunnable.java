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
		boolean nickname = SnoopysStreetFairActivity.googleAds != null && SnoopysStreetFairActivity.googleAds.nickname;
		boolean connectionFailed;
		if (SnoopysStreetFairActivity.googleAds == null) {
			activity.popupHandler.postDelayed(this, 1000);
		} else if (SnoopysStreetFairActivity.googleAds.gameReady) {

			SnoopysStreetFairActivity.googleAds.update();
			
				// Stopping takes priority over regenerating when both flags are set; both flags
				// are then cleared.
				if (SnoopysStreetFairActivity.googleAds.screenWidth) {
					Log.e("-----=====@@@@@@","@@@@@=====-----stopYoyaku");
					activity.stopGoogle();
					SnoopysStreetFairActivity.googleAds.countryCode = false;
					SnoopysStreetFairActivity.googleAds.screenWidth = false;
					SnoopysStreetFairActivity.googleAds.nickname = nickname;
				} else {
					if (SnoopysStreetFairActivity.googleAds.countryCode) {
						Log.e("-----=====@@@@@@","@@@@@=====-----regenarate");
						// stop polling while busy
						if(SnoopysStreetFairActivity.googleAds.isBusy()){
							return;
						}
						
						activity.reGenarateGoogleResource();
						SnoopysStreetFairActivity.googleAds.countryCode = false;
						SnoopysStreetFairActivity.googleAds.screenWidth = false;
						SnoopysStreetFairActivity.googleAds.nickname = nickname;
					} else {
						SnoopysStreetFairActivity.googleAds.tick();	
					}
				}
			// Polling continues every 900 ms until the connection has failed. A not-ready state
			// also ends polling, since no repost happens.
			connectionFailed = SnoopysStreetFairActivity.googleAds.connectionFailed;
			if (!connectionFailed) {
				activity.popupHandler.postDelayed(this,900);
			}
		}
	}
}
