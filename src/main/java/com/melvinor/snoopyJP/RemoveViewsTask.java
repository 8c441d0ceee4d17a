package com.melvinor.snoopyJP;

/**
 * Removes the ad view and splash image only while an ad exists and has not loaded yet.
 */
class RemoveViewsTask
	implements Runnable
{
	@Override
	public void run()
	{
		if (SnoopysStreetFairActivity.googleAds != null)
			if (!SnoopysStreetFairActivity.googleAds.isDisabled())
			{
				SnoopysStreetFairActivity.mainLayout
					.removeView(SnoopysStreetFairActivity.googleAds.downloaderView);
				SnoopysStreetFairActivity.mainLayout
					.removeView(SnoopysStreetFairActivity.splashImage);
			}
	}
}
