package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Acts only on ACTION_UP: closes the fixed web view and, when it was opened with afterOpenInfobar,
 * restarts the infobar from the last infobar URL.
 */
class CloseFixWebViewListener implements View.OnTouchListener {
    final InfobarMessageHandler infobar;

	CloseFixWebViewListener( InfobarMessageHandler infobar ) {
		this.infobar = infobar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("CLOSE BUTTON", "CloseImage onTouch!!!!!!!!!!!" );

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			// ＷＥＢ表示画面が出ている場合
			if( SnoopysStreetFairActivity.fixWebView != null ){
				
				CC_Android.fromNative_HideFixWebView( 0, 0, true );
								
				if(infobar.activity.reopenInfobar){
					CC_Android.fromNative_StartInfobar( infobar.activity.infobarUrl );
				}
			}
			
	
			break;
	
		default:
			break;
		
		}	
		return true;
	}
}
