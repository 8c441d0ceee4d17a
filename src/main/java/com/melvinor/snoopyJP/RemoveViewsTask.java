package com.melvinor.snoopyJP;

/**
 * Removes the download view and the splash image, only while the zip resource manager exists and
 * expansion files are in use.
 */
class RemoveViewsTask
	implements Runnable
{
	@Override
	public void run()
	{
		if (SnoopysStreetFairActivity.zipResourceManager != null)
			if (!SnoopysStreetFairActivity.zipResourceManager.isDisabled())
			{
				SnoopysStreetFairActivity.mainLayout
					.removeView(SnoopysStreetFairActivity.zipResourceManager.downloaderView);
				SnoopysStreetFairActivity.mainLayout
					.removeView(SnoopysStreetFairActivity.splashImage);
			}
	}
}
