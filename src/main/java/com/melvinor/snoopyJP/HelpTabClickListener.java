/*
 * Switches a WebView to the bundled Help page when its tab button is clicked, and moves the
 * selected state from the About button to the Help button. The two buttons' selected flags are the
 * only record of which page is showing.
 */
package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

class HelpTabClickListener implements View.OnClickListener {
	final WebViewActivity activity;
	private final Button aboutButton;
	private final Button helpButton;
	private final WebView webView;
	
	HelpTabClickListener (WebViewActivity activity, Button helpButton, WebView webView, Button aboutButton) {
		this.activity=activity;
		this.helpButton = helpButton;
		this.webView = webView;
		this.aboutButton = aboutButton;
	}
	
	@Override
    public void onClick(View v) {
		Log.d("WebViewActivity", "left button pressed");
		// A click on the tab that is already selected does nothing, so the page is not reloaded.
		if (!this.helpButton.isSelected())
		{
			this.webView.loadUrl("file:///android_asset/html/Snoopys_Street_Fair_Help_Page.html");
			this.helpButton.setSelected(true);
			this.aboutButton.setSelected(false);
		}
	
    }
}
