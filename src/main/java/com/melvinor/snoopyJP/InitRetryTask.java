package com.melvinor.snoopyJP;

/**
 * Polls the ad object once a second until it exists, then updates it every 900 ms while it is
 * enabled and has not reported a connection failure.
 */
class InitRetryTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    InitRetryTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

    @Override
    public void run() {
    	if(SnoopysStreetFairActivity.googleAds==null){
        	activity.infoHandler.postDelayed( this, 1000L);
    	}else{
	        if(!SnoopysStreetFairActivity.googleAds.isDisabled()) {
	        	SnoopysStreetFairActivity.googleAds.advanceVerifyState();        	
	        	// Rescheduling stops for good once ads are disabled or the connection fails.
	        	if(!SnoopysStreetFairActivity.connectionFailed){activity.infoHandler.postDelayed( this, 900L);}
	        }
    	}
    }
}
