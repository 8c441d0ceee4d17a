package net.jalnedor.appdriver.sdk.communication;

import android.content.Intent;
import android.util.Log;

import net.jalnedor.appdriver.sdk.AppDriver;

final class OpenRewardActivityTask implements Runnable {

	private OpenOfferWallTask parent;

	private SdkConfig manager;

	OpenRewardActivityTask(OpenOfferWallTask sdkManager, SdkConfig manager) {
		this.parent = sdkManager;
		this.manager = manager;
	}

	@Override
	public final void run() {
		if (manager.isServerAvailable()) {
			Intent intent = new Intent(parent.activity, SupportActivity.class);
			intent.putExtras(parent.bundle);
			parent.activity.startActivityForResult(intent, AppDriver.rewardRequestCode);
			Log.i("appdriver-log", "AppDriver SDK reward end");
		} else {
			Log.i("appdriver-log", "AppDriver SDK reward canceled as server unavailable");
		}
	}

}
