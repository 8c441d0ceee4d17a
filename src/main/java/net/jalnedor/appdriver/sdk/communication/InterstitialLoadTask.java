/*
 * Run on a single-thread executor started by InterstitialRequest.show. It fetches the campaign
 * list through ApiCall, then posts an InterstitialUrlLoader to the main looper so the WebView load
 * happens on the UI thread after execute returns.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

final class InterstitialLoadTask implements Runnable {
	final InterstitialRequest interstitial;
	final Activity activity;
	final WebView webView;

	InterstitialLoadTask(InterstitialRequest interstitial, Activity activity, WebView webView) {
		this.interstitial = interstitial;
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public final void run() {
		// fetch campaign list
		ApiCall call = new ApiCall(this.activity, new CrossPromoListRequest(interstitial.params));
		call.execute();

		// generate url
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new InterstitialUrlLoader(this));
	}
}
