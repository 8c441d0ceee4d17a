package com.melvinor.snoopyJP;

import android.view.View;

class BackButtonListener2 implements View.OnClickListener {
	final WebViewActivity activity;
	
	BackButtonListener2 (WebViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
