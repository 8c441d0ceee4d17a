/*
 * Hides the infobar web view on any touch action, not only a lift.
 */
package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class InfobarCloseTouchListener implements View.OnTouchListener {
    final InfobarMessageHandler infobar;

	InfobarCloseTouchListener( InfobarMessageHandler infobar ) {
		this.infobar = infobar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("CLOSE BUTTON", "CloseImage onTouch!!!!!!!!!!!" );
		// ＷｅｂＶｉｅｗが表示されていない場合、何もしない事にする
		if ( SnoopysStreetFairActivity.infoWebView != null ){
			CC_Android.fromNative_HideWebViewInfobar(0, 0, true);			
		}
		
		return true;
	}
}
