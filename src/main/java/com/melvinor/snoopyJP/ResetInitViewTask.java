package com.melvinor.snoopyJP;

import android.util.Log;

/**
 * While expansion files are in use, shows the back image and removes the download view; otherwise
 * it shows the splash image.
 */
class ResetInitViewTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    ResetInitViewTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

    @Override
    public void run() {
    	// Assumes zipResourceManager is non-null; a null value throws here.
    	if(!(SnoopysStreetFairActivity.zipResourceManager.isDisabled())){
    		SnoopysStreetFairActivity.splashImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.back));    		
            SnoopysStreetFairActivity.zipResourceManager.removeDownloaderView();
            if (SnoopysStreetFairActivity.zipResourceManager.retryPending){
            	if(!(SnoopysStreetFairActivity.zipResourceManager.isDisabled())){Log.e("===fromNative_resetInitView===","-------fromNative_changeInitView=========ADD=================");}
            	// The pending retry is cleared only after the download view is removed.
            	SnoopysStreetFairActivity.zipResourceManager.retryPending = false;
            }
    	}else{
            SnoopysStreetFairActivity.splashImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.splash_fair_image_iphone4));
    	}

    }
}
