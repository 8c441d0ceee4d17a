package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;

/**
 * Requests mode 2 and enters 3G mode, hiding the network prompt. Presses are ignored unless
 * busyState is 0.
 */
class Mobile3GClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	Mobile3GClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		
		if (owner.busyState == 0) {
			
			owner.networkMode = 2;// 3G mobile
			owner.busyState = 3;
			owner.is3G = true;
			Log.e("-----=====@@@@@", "@@@@@=====-----is3G = true");
			
			owner.showNetworkPrompt = false;
            owner.hideNetworkPrompt = true;
            owner.switchRequested =true;
		}
	}
}
