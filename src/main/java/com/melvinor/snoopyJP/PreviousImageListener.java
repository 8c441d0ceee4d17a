/*
 * Shows the previous gallery image, wrapping from the first image to the last; for example, with 5
 * images, index 0 goes to -1 and then to 4. It writes the activity's shared imageIndex.
 */
package com.melvinor.snoopyJP;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class PreviousImageListener implements View.OnClickListener
{
	final EmailGalleryActivity activity;
	private final ImageView imageView;

	PreviousImageListener(EmailGalleryActivity activity, ImageView imageview)
	{
		this.activity=activity;
		this.imageView=imageview;
	}

	@Override
	public void onClick(View view) 
	{
		activity.imageIndex--;
		if (activity.imageIndex < 0 )
		{
			// With an empty array this sets the index to -1, and the array read below then throws.
			activity.imageIndex = activity.imageResources.length-1;
		}
		Drawable draw = activity.getResources().getDrawable(activity.imageResources[activity.imageIndex]);
		imageView.setImageDrawable(draw);
	}
}
