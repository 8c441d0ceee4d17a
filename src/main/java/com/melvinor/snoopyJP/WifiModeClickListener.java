package com.melvinor.snoopyJP;

import android.view.View;

/**
 * Requests mode 1 and leaves 3G mode. It does nothing unless busyState is 0, and it sets busyState
 * to 3.
 */
class WifiModeClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	WifiModeClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		if (owner.busyState == 0) {
			
			owner.networkMode = 1;// wifi
			owner.busyState = 3;
			owner.switchRequested = true;
			owner.is3G = false;
		}
	}
}
