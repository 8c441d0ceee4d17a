/*
 * Click listener that hands a view click to the activity's onBackPressed, acting as an on-screen
 * back button.
 */
package com.melvinor.snoopyJP;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
	final WebViewActivity activity;
	
	WebViewBackListener (WebViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
