package com.melvinor.snoopyJP;

import android.view.View;

/**
 * Requests action 1 and leaves mobile data. It does nothing unless actionDelay is 0, and it sets
 * actionDelay to 3.
 */
class WifiModeClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	WifiModeClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		if (owner.actionDelay == 0) {
			
			owner.buttonAction = 1;// wifi
			owner.actionDelay = 3;
			owner.resumeRequested = true;
			owner.cellularAllowed = false;
		}
	}
}
