package com.melvinor.snoopyJP;

/**
 * Signals ready, then drops the splash image only when expansion files are not in use.
 */
class ReadyCheckTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    ReadyCheckTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

	@Override
	public void run() {

		SnoopysStreetFairActivity.readyOk();
	    if(SnoopysStreetFairActivity.zipResourceManager.isDisabled()) {
			SnoopysStreetFairActivity.mainLayout.removeView(SnoopysStreetFairActivity.splashImage);	    	
		}

	}
}
