/*
 * Click handler that routes a view's click to the gallery activity's back handling, so a button
 * behaves like the back key.
 */
package com.melvinor.snoopyJP;

import android.view.View;

class EmailGalleryBackListener implements View.OnClickListener
{
	final EmailGalleryActivity activity;
	
	EmailGalleryBackListener(EmailGalleryActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.onBackPressed();
	}
}
