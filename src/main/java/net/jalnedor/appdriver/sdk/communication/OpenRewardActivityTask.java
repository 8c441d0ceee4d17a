/*
 * Runs on the main thread and starts SupportActivity for a result with the offer-wall bundle, but
 * only when SdkConfig reports the server available; otherwise it just logs.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Intent;
import android.util.Log;

import net.jalnedor.appdriver.sdk.AppDriver;

final class OpenRewardActivityTask implements Runnable {

	private OpenOfferWallTask parent;

	private SdkConfig config;

	OpenRewardActivityTask(OpenOfferWallTask parent, SdkConfig config) {
		this.parent = parent;
		this.config = config;
	}

	@Override
	public final void run() {
		if (config.isServerAvailable()) {
			Intent intent = new Intent(parent.activity, SupportActivity.class);
			intent.putExtras(parent.bundle);
			// The result comes back to this activity's onActivityResult under
			// AppDriver.rewardRequestCode.
			parent.activity.startActivityForResult(intent, AppDriver.rewardRequestCode);
			Log.i("appdriver-log", "AppDriver SDK reward end");
		} else {
			Log.i("appdriver-log", "AppDriver SDK reward canceled as server unavailable");
		}
	}

}
