/*
 * Fetches the campaign list through ApiCall, then posts a CrossWallUrlLoader to the main looper.
 * Once execute returns, the WebView load therefore runs on the UI thread rather than on the thread
 * that ran this task.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

final class CrossWallLoadTask implements Runnable {
	final CrossWallSource crossWall;
	final Activity activity;
	final WebView webView;

	CrossWallLoadTask(CrossWallSource crossWall, Activity activity, WebView webView) {
		this.crossWall = crossWall;
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public final void run() {
		// fetch campaign list
		ApiCall call = new ApiCall(this.activity, new CrossPromoListRequest(crossWall.params));
		call.execute();

		// generate url
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new CrossWallUrlLoader(this));
	}
}
