/*
 * Background step of opening the offer wall. It makes sure SdkConfig has settings and status
 * loaded, doing the blocking load only while settings are still null. It then posts
 * OpenRewardActivityTask to the main looper, so the activity is started on the UI thread.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class OpenOfferWallTask implements Runnable {

	/**
	 * Read by OpenRewardActivityTask, which launches from this activity and passes this bundle as
	 * extras.
	 */
	final Activity activity;

	final Bundle bundle;

	OpenOfferWallTask(AppDriverManager manager, Activity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public final void run() {
		try {
			Log.i("appdriver-log", "AppDriver SDK open OfferWall start");
			SdkConfig sdkConfig = SdkConfig.getInstance(activity);
			if (sdkConfig.getSettings() == null) {
				sdkConfig.loadSettings();
				sdkConfig.loadStatus();
			}
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new OpenRewardActivityTask(this, sdkConfig));
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "AppDriver SDK reward failed!", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

}
