package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows the ad server's pages; they need JavaScript.
 */
public class CrossWallWebView extends WebView {

	public CrossWallWebView(Context context) {
		super(context);
		// Set at construction, so every page loaded afterwards runs its scripts.
		getSettings().setJavaScriptEnabled(true);
	}

}
