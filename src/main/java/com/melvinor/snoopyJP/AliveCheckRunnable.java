package com.melvinor.snoopyJP;

class AliveCheckRunnable implements Runnable {
	final SnoopysStreetFairActivity activity;
	AliveCheckRunnable (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}
	
	
	/**
	 * Polls every second until zipResourceManager exists, then every five seconds while it needs a
	 * download. It stops once the connection has failed or no download is needed.
	 */
	public void run() {

		if (SnoopysStreetFairActivity.zipResourceManager == null) {
			activity.dialogHandler.postDelayed(this, 1000);
		} else if (SnoopysStreetFairActivity.zipResourceManager.needsDownload) {
			if (SnoopysStreetFairActivity.connectionFailed) {
				return;
			} else {
				SnoopysStreetFairActivity.zipResourceManager.showPauseIfStalled();
				activity.dialogHandler.postDelayed(this, 5000);	
			}
		}
		
	}
}
