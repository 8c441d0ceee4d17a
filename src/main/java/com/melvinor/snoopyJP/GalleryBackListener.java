package com.melvinor.snoopyJP;

import android.view.View;

/**
 * Back button on the photo gallery screen; acts like the system back key.
 */
class GalleryBackListener implements View.OnClickListener {
	final GalleryActivity activity;

	GalleryBackListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Goes through onBackPressed, so any override of it applies here too.
		activity.onBackPressed();
	}
}
