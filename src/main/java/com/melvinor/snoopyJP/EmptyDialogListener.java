/*
 * Click handler that ignores the click, so the dialog only closes through the platform's default
 * button handling.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;

class EmptyDialogListener implements android.content.DialogInterface.OnClickListener {
    final SnoopysStreetFairActivity activity;

	EmptyDialogListener( SnoopysStreetFairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
