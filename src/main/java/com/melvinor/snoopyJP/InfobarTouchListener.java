package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch, once as it goes down, opens the fixed web view at the infobar's link and hides
 * both infobars.
 */
class InfobarTouchListener implements View.OnTouchListener {
    final InfobarMessageHandler infobar;

	InfobarTouchListener( InfobarMessageHandler infobar ) {
		this.infobar = infobar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Log.v("SCROLLVIEW", "Infobar onTouch!!!!!!!!!!!" );
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			CC_Android.fromNative_ShowFixWebView( 10, 20, 80, 80, infobar.activity.infobarConfig.url, false, true );
			CC_Android.fromNative_HideInfobar( 0, 0, true );
			CC_Android.fromNative_HideWebViewInfobar( 0, 0, true );
		}
		
		
		return true;
	}
}
