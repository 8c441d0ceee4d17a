/*
 * STAND-IN for the Play expansion-file downloader's progress record (see DownloaderClientMarshaller):
 * a = overall total bytes, b = bytes done, c = time remaining in ms, d = speed in bytes per ms.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long a;
	public long b;
	public long c;
	public float d;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		a = overallTotal;
		b = overallProgress;
		c = timeRemaining;
		d = currentSpeed;
	}
}
