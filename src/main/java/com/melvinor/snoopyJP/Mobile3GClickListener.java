package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;

/**
 * Requests action 2 and allows mobile data, hiding the network prompt. Presses are ignored unless
 * actionDelay is 0.
 */
class Mobile3GClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	Mobile3GClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		
		if (owner.actionDelay == 0) {
			
			owner.buttonAction = 2;// 3G mobile
			owner.actionDelay = 3;
			owner.cellularAllowed = true;
			Log.e("-----=====@@@@@", "@@@@@=====-----is3G = true");
			
			owner.showNetworkPrompt = false;
            owner.hideNetworkPrompt = true;
            owner.resumeRequested =true;
		}
	}
}
