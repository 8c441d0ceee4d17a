package com.melvinor.snoopyJP;

class AliveCheckRunnable implements Runnable {
	final SnoopysStreetFairActivity activity;
	AliveCheckRunnable (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}
	
	
	/**
	 * Polls every second until googleAds exists, then every five seconds while it is ready. It
	 * stops once the connection has failed or the game is not ready.
	 */
	public void run() {

		if (SnoopysStreetFairActivity.googleAds == null) {
			activity.dialogHandler.postDelayed(this, 1000);
		} else if (SnoopysStreetFairActivity.googleAds.needsDownload) {
			if (SnoopysStreetFairActivity.connectionFailed) {
				return;
			} else {
				SnoopysStreetFairActivity.googleAds.showPauseIfStalled();
				activity.dialogHandler.postDelayed(this, 5000);	
			}
		}
		
	}
}
