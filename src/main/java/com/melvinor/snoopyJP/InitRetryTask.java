package com.melvinor.snoopyJP;

/**
 * Polls for the zip resource manager once a second until it exists, then advances its verify
 * state every 900 ms while expansion files are in use and no connection has failed.
 */
class InitRetryTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    InitRetryTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

    @Override
    public void run() {
    	if(SnoopysStreetFairActivity.zipResourceManager==null){
        	activity.infoHandler.postDelayed( this, 1000L);
    	}else{
	        if(!SnoopysStreetFairActivity.zipResourceManager.isDisabled()) {
	        	SnoopysStreetFairActivity.zipResourceManager.advanceVerifyState();        	
	        	// Rescheduling stops for good once expansion files are not in use or the connection fails.
	        	if(!SnoopysStreetFairActivity.connectionFailed){activity.infoHandler.postDelayed( this, 900L);}
	        }
    	}
    }
}
