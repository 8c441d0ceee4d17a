package com.melvinor.snoopyJP;

import android.util.Log;
import android.view.View;

/**
 * Ignored unless actionDelay is 0. Once mobile data is allowed it continues a paused download or
 * pauses a running one. Otherwise it requests action 0, showing the network prompt only the first time.
 */
class NetworkToggleClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	NetworkToggleClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		
		if (owner.actionDelay == 0) {
			
			if (owner.cellularAllowed) {
				
				if (owner.pausedState) {
					
					// The toggle is refused while the manager is disabled, before the download
					// continues.
					if (owner.isDisabled()) {
						
						return;
					}
					
					owner.remoteService.requestContinueDownload();
				}
				else {
					
					owner.remoteService.requestPauseDownload();
				}
				
				// The negation of pausedState is passed on, the state after the toggle.
				owner.setButtonPausedState(!owner.pausedState);
				Log.e("-----=====@@@@@", "@@@@@=====-----if(is3G == true)");
			}
			else {
				
				owner.buttonAction = 0;
				// actionDelay 3 blocks further presses in every network listener until
				// handleButtonAction counts it down to 0.
				owner.actionDelay = 3;
				if (!owner.promptShown) {
	                owner.showNetworkPrompt = true;
	                owner.hideNetworkPrompt = false;
	                owner.promptShown = true;
	            }
	            else {
	            	
	                owner.showNetworkPrompt = false;
	                owner.hideNetworkPrompt = true;
	            }
				owner.resumeRequested =true;
				Log.e("-----=====@@@@@", "@@@@@=====-----if(is3G == false)");
			}
		}
	}
}
