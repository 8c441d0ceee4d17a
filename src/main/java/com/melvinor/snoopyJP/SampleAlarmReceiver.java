package com.melvinor.snoopyJP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/** 
 * This class is used by the Alarm Service.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
	/** 
	 * This function is called by the alarm manager.
	 * 
	 *@param context The context of the service creating the alarm
	 *@param intent the intent with the alarm action
	 */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
			// Starts the expansion download service only if the library decides it is needed.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// Only logged; the alarm is dropped without retrying.
			e.printStackTrace();
		}
    }
}
