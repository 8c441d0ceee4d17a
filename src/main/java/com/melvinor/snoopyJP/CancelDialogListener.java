/*
 * Dismisses the dialog whichever button index arrives, and takes no other action.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SnoopysStreetFairActivity activity;
	CancelDialogListener (SnoopysStreetFairActivity activity) {
		this.activity=activity;
	}

	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
