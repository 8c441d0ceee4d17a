/*
 * Sends one campaign tracking request off the UI thread, using a copy of the client's bundle.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.os.Bundle;

final class TrackingTask implements Runnable {

	private RewardWebViewClient client;

	private Bundle bundle;

	TrackingTask(RewardWebViewClient client) {
		this.client = client;
		// Copied so that later edits by the client do not change this report.
		this.bundle = new Bundle(client.bundle);
	}

	@Override
	public final void run() {
		ApiCall api = new ApiCall(client.activity, new RewardTrackingRequest(bundle));
		api.execute();
	}

}
