package com.melvinor.snoopyJP;

/**
 * Signals ready, then drops the splash image only when ads are hidden.
 */
class ReadyCheckTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    ReadyCheckTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

	@Override
	public void run() {

		SnoopysStreetFairActivity.readyOk();
	    if(SnoopysStreetFairActivity.googleAds.isDisabled()) {
			SnoopysStreetFairActivity.mainLayout.removeView(SnoopysStreetFairActivity.splashImage);	    	
		}

	}
}
