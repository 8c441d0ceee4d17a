package com.melvinor.snoopyJP;

import android.os.Handler;
import android.os.Message;

/**
 * Hides the gallery's back button when the delayed message sent from onCreate arrives.
 */
class GalleryHandler extends Handler {
	final GalleryActivity activity;

	GalleryHandler(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message's content is ignored: any message sent here hides the controls.
		activity.controlsVisible = false;
		activity.updateControlsVisibility();
	}
}
