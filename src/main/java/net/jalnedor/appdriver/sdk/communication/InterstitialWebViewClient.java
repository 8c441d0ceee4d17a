/*
 * WebView client for interstitials. It shows the view once a page finishes and, on top of the
 * reward link handling, closes the activity on appdriver or appdrivers links.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

final class InterstitialWebViewClient extends RewardWebViewClient {

	public InterstitialWebViewClient(InterstitialRequest request, Activity activity) {
		super(activity);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The base call has already opened such a link externally before the activity is finished.
		boolean handled = super.shouldOverrideUrlLoading(view, url);
		if (url.startsWith("appdriver://") || url.startsWith("appdrivers://")) {
			activity.finish();
			handled = true;
		}
		return handled;
	}

}
