package com.melvinor.snoopyJP;

import android.util.Log;

/**
 * Shows the back image and resets the ad view while ads are visible and enabled; otherwise it
 * shows the splash image.
 */
class ResetInitViewTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    ResetInitViewTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

    @Override
    public void run() {
    	// Assumes googleAds is non-null; a null value throws here.
    	if(!(SnoopysStreetFairActivity.googleAds.isDisabled())){
    		SnoopysStreetFairActivity.splashImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.back));    		
            SnoopysStreetFairActivity.googleAds.removeDownloaderView();
            if (SnoopysStreetFairActivity.googleAds.retryPending){
            	if(!(SnoopysStreetFairActivity.googleAds.isDisabled())){Log.e("===fromNative_resetInitView===","-------fromNative_changeInitView=========ADD=================");}
            	// The pending reset is cleared only after resetView has run.
            	SnoopysStreetFairActivity.googleAds.retryPending = false;
            }
    	}else{
            SnoopysStreetFairActivity.splashImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.splash_fair_image_iphone4));
    	}

    }
}
