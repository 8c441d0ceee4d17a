/*
 * Sends the image currently shown in the gallery through a send chooser. It builds an ACTION_SEND
 * intent whose stream is an android.resource URI naming the app package and the resource id at the
 * shared imageIndex.
 */
package com.melvinor.snoopyJP;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ShareImageListener implements View.OnClickListener
{
	final EmailGalleryActivity activity;
	
	ShareImageListener(EmailGalleryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view) 
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The new-task flag lets the chooser start as its own task.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + activity.getPackageName()+ "/" + activity.imageResources[activity.imageIndex]));
		// The rfc822 MIME type makes the chooser list email-capable apps.
		emailIntent.setType("message/rfc822");	
		activity.startActivity(Intent.createChooser(emailIntent, "Send using"));
	}
}
