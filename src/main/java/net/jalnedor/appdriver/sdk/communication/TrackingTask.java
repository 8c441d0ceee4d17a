package net.jalnedor.appdriver.sdk.communication;

final class TrackingTask implements Runnable {

	private RewardWebViewClient client;

	TrackingTask(RewardWebViewClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		ApiCall api = new ApiCall(client.activity, new RewardTrackingRequest(client.bundle));
		api.execute();
	}

}
