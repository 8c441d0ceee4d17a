/*
 * Dialog click handler that removes managed dialog 1 from the activity, then clears the shared
 * static dialog reference; which button was pressed is ignored.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SnoopysStreetFairActivity activity;

	DismissDialogListener( SnoopysStreetFairActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

        activity.removeDialog( 1 );
		SnoopysStreetFairActivity.dialog = null;

	}
}
