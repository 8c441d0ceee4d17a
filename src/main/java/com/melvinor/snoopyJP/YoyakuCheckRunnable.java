/*
 * Polling step, posted on the activity's popupHandler, that drives the download state of the
 * shared zipResourceManager. Each run advances the verify state, then stops the Google resource
 * work, regenerates it, or lets the manager tick, and reposts itself after 900 ms. Polling ends
 * once no download is needed, the connection has failed, or a retry meets a download in progress.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

class YoyakuCheckRunnable implements Runnable {
	final SnoopysStreetFairActivity activity;
	
	YoyakuCheckRunnable (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}

	/**
	 * The pendingStart flag is read before advanceVerifyState() so it can be put back after the
	 * other flags are reset.
	 */
	public void run() {
		boolean pendingStart = SnoopysStreetFairActivity.zipResourceManager != null && SnoopysStreetFairActivity.zipResourceManager.pendingStart;
		// Until the manager exists, the check repeats every second.
		if (SnoopysStreetFairActivity.zipResourceManager == null) {
			activity.popupHandler.postDelayed(this, 1000);
		} else if (SnoopysStreetFairActivity.zipResourceManager.needsDownload) {

			SnoopysStreetFairActivity.zipResourceManager.advanceVerifyState();
			
				// stopRequested takes priority over retryPending. Both flags are cleared together
				// after either action.
				if (SnoopysStreetFairActivity.zipResourceManager.stopRequested) {
					Log.e("-----=====@@@@@@","@@@@@=====-----stopYoyaku");
					activity.stopGoogle();
					SnoopysStreetFairActivity.zipResourceManager.retryPending = false;
					SnoopysStreetFairActivity.zipResourceManager.stopRequested = false;
					SnoopysStreetFairActivity.zipResourceManager.pendingStart = pendingStart;
				} else {
					if (SnoopysStreetFairActivity.zipResourceManager.retryPending) {
						Log.e("-----=====@@@@@@","@@@@@=====-----regenarate");
						// stop polling while busy
						if(SnoopysStreetFairActivity.zipResourceManager.downloadInProgress){
							// Returning here leaves retryPending set and skips the repost below.
							return;
						}
						
						activity.reGenarateGoogleResource();
						SnoopysStreetFairActivity.zipResourceManager.retryPending = false;
						SnoopysStreetFairActivity.zipResourceManager.stopRequested = false;
						SnoopysStreetFairActivity.zipResourceManager.pendingStart = pendingStart;
					} else {
						// The manager gets its regular tick only when no stop or retry is pending.
						SnoopysStreetFairActivity.zipResourceManager.onTick();	
					}
				}
			if (!SnoopysStreetFairActivity.connectionFailed) {
				activity.popupHandler.postDelayed(this,900);
			}
		}
	}
}
