/*
 * Listener for the alert's negative button. It does nothing itself and relies on AlertDialog
 * closing on a button press, which dismisses the dialog fragment.
 */
package com.melvinor.gcm;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	// Fields ---------------------------------------------------

	final AlertDialogFragment fragment;

	// Constructor ---------------------------------------------------

	CancelClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	// Implements OnClickListener ------------------------------------------

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
