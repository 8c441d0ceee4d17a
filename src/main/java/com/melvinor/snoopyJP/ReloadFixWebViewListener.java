/*
 * A touch listener that reloads the fixed web view when a finger lifts.
 */
package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ReloadFixWebViewListener implements View.OnTouchListener {
    final InfobarMessageHandler infobar;

	ReloadFixWebViewListener( InfobarMessageHandler infobar ) {
		this.infobar = infobar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("RELOAD BUTTON", "HomeImage onTouch!!!!!!!!!!!" );
		// Masking drops the pointer index. Only ACTION_UP reloads, and its case runs on into
		// default, which only breaks. Every touch is consumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			
			// ＷＥＢ表示画面が出ている場合
			if( SnoopysStreetFairActivity.fixWebView != null ){								
				CC_Android.fromNative_ReloadFixWebView(0, 0, true);
				
			}
		
		default:
			break;
	}
		return true;
	}
}
