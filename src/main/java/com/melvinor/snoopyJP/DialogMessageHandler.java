/*
 * Maps Handler message codes to the activity's managed dialogs, so other code can show or remove
 * them on this handler's thread. Code 1 shows dialog 0, code 2 shows dialog 1, code 0 dismisses
 * dialog 0, and code 3 discards both. Any other code is only logged.
 */
package com.melvinor.snoopyJP;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DialogMessageHandler extends Handler{
	

	final SnoopysStreetFairActivity activity;
	DialogMessageHandler(SnoopysStreetFairActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {

        Log.d("YASUMURA", "handleMessage received "+msg.what);
        if (msg.what == 1) {
            Log.d("SnoopyFairActvity", "Message received 1");
            activity.showDialog(0);
        }
        else if (msg.what == 0) {
            Log.d("SnoopyFairActvity", "Message received 0");
            // dismissDialog throws for an id that was never shown, so it is only called while a
            // progress dialog exists.
            if (SnoopysStreetFairActivity.progressDialog!=null) {
                activity.dismissDialog(0);
            }
        }
        else if(msg.what == 2){
        	activity.showDialog(1);
        }
        else if(msg.what == 3){
        	// removeDialog drops the managed instances and the static references are cleared, so
        	// the next showDialog builds fresh dialogs.
        	activity.removeDialog(0);
        	activity.removeDialog(1);
        	SnoopysStreetFairActivity.progressDialog = null;
        	SnoopysStreetFairActivity.dialog = null;
        }
        
	
	}
}
