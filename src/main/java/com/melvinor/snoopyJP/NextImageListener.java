/*
 * Shows the next gallery image, wrapping from the last image back to the first; for example, with
 * 5 images, index 4 moves to index 0. It changes the activity's shared imageIndex, so the previous
 * and share listeners see the same position.
 */
package com.melvinor.snoopyJP;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class NextImageListener implements View.OnClickListener
{
	final EmailGalleryActivity activity;
	private final ImageView imageView;
	
	NextImageListener(EmailGalleryActivity activity, ImageView imageview)
	{
		this.activity = activity;
		this.imageView = imageview;
	}

	@Override
	public void onClick(View view) 
	{
		// An empty imageResources array makes the modulo a division by zero, which throws
		// ArithmeticException.
		activity.imageIndex = (activity.imageIndex + 1) % activity.imageResources.length;	
		Drawable draw = activity.getResources().getDrawable(activity.imageResources[activity.imageIndex]);
		imageView.setImageDrawable(draw);
	}
}
