package com.melvinor.snoopyJP;

import android.view.View;

/**
 * Back button on the email gallery screen; acts like the system back key.
 */
class BackButtonListener3 implements View.OnClickListener
{
	final EmailGalleryActivity activity;
	
	BackButtonListener3(EmailGalleryActivity s)
	{
		this.activity=s;
	}

	@Override
	public void onClick(View view)
	{
		activity.onBackPressed();
	}
}
