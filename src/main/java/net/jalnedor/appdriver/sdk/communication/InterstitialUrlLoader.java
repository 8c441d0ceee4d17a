/*
 * Runs on the main thread: builds the interstitial URL from the task's request and activity and
 * loads it into the task's WebView. A build failure is only logged, and the view is left unloaded.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.util.Log;

final class InterstitialUrlLoader implements Runnable {
	private InterstitialLoadTask task;

	InterstitialUrlLoader(InterstitialLoadTask interstitialLoadTask) {
		this.task = interstitialLoadTask;
	}

	@Override
	public final void run() {
		// generate url
		try {
			String url = task.interstitial.buildUrl(task.activity);
			task.webView.loadUrl(url);
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "failed to load cross wall view", e);
		}
	}
}
