/*
 * Cancels the four-field migration password entry: removes the view, reports a cancel with an
 * array of four nulls, and clears migrationFlag.
 */
package com.melvinor.snoopyJP;

import android.view.View;

class PasswordCancelListener implements View.OnClickListener {
    final SnoopysStreetFairActivity activity;

	PasswordCancelListener( SnoopysStreetFairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
    	String[] noFields = new String[4];
		SnoopysStreetFairActivity.mainLayout.removeView( activity.migrationView );
		SnoopysStreetFairActivity.enterMigrationPassword(false, noFields);
		activity.migrationFlag = false;
		
	}
}
