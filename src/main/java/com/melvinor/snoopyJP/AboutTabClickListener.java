/*
 * Switches a WebView to the bundled About page when its tab button is clicked, and moves the
 * selected state from the Help button to the About button. The two buttons' selected flags are the
 * only record of which page is showing.
 */
package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

class AboutTabClickListener implements View.OnClickListener {
	final WebViewActivity activity;
	private final Button aboutButton;
	private final Button helpButton;
	private final WebView webView;
	
	AboutTabClickListener (WebViewActivity activity, Button aboutButton, WebView webView, Button helpButton) {
		this.activity=activity;
		this.aboutButton = aboutButton;
		this.webView = webView;
		this.helpButton = helpButton;
	}
	
	@Override
    public void onClick(View v) {
		Log.d("WebViewActivity", "left button pressed");
		// A click on the tab that is already selected does nothing, so the page is not reloaded.
		if (!this.aboutButton.isSelected())
		{
			this.webView.loadUrl("file:///android_asset/html/Snoopys_Street_Fair_About_Page.html");
			this.helpButton.setSelected(false);
			this.aboutButton.setSelected(true);
		}
    }
}
