/*
 * Clears the shared connectionFailed flag, which AliveCheckRunnable and YoyakuCheckRunnable test
 * to stop polling, then dismisses the dialog.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;

class ResetAliveDialogListener implements DialogInterface.OnClickListener {
	final SnoopysStreetFairActivity activity;
	
	ResetAliveDialogListener (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}

	public void onClick(DialogInterface dialog, int i) {
		SnoopysStreetFairActivity.connectionFailed = false;
		dialog.dismiss();
	}
}
