package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;

/**
 * Ignored unless busyState is 0. In 3G mode it flips Wi-Fi and applies the new mode. Otherwise it
 * requests a switch to mode 0, showing the network prompt only the first time.
 */
class NetworkToggleClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	NetworkToggleClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		
		if (owner.busyState == 0) {
			
			if (owner.is3G) {
				
				if (owner.wifiEnabled) {
					
					// The toggle is refused while isSwitchBlocked() is true, before Wi-Fi is
					// turned off.
					if (owner.isSwitchBlocked()) {
						
						return;
					}
					
					owner.networkHelper.disableWifi();
				}
				else {
					
					owner.networkHelper.enableWifi();
				}
				
				// The negation of wifiEnabled is passed on, presumably the opposite of the state
				// before the toggle.
				owner.applyNetworkMode(!owner.wifiEnabled);
				Log.e("-----=====@@@@@", "@@@@@=====-----if(is3G == true)");
			}
			else {
				
				owner.networkMode = 0;
				// busyState 3 blocks further presses in every network listener until something
				// resets it to 0.
				owner.busyState = 3;
				if (!owner.promptShown) {
	                owner.showNetworkPrompt = true;
	                owner.hideNetworkPrompt = false;
	                owner.promptShown = true;
	            }
	            else {
	            	
	                owner.showNetworkPrompt = false;
	                owner.hideNetworkPrompt = true;
	            }
				owner.switchRequested =true;
				Log.e("-----=====@@@@@", "@@@@@=====-----if(is3G == false)");
			}
		}
	}
}
