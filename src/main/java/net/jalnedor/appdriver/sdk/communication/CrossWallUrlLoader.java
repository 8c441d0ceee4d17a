/*
 * Runs on the main thread: builds the cross-wall URL from the task's source and activity and loads
 * it into the task's WebView. A build failure is only logged, and the view is left unloaded.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.util.Log;

final class CrossWallUrlLoader implements Runnable {
	private CrossWallLoadTask task;

	CrossWallUrlLoader(CrossWallLoadTask crossWallLoadTask) {
		this.task = crossWallLoadTask;
	}

	@Override
	public final void run() {
		// generate url
		try {
			String url = task.crossWall.buildUrl(task.activity);
			task.webView.loadUrl(url);
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "failed to load cross wall view", e);
		}
	}
}
