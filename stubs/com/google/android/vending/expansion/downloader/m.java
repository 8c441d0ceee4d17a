/*
 * STAND-IN for the downloader's client callbacks (see DownloaderClientMarshaller): a(Messenger) when
 * the download service is connected, c(int) on a new download state, a(DownloadProgressInfo) on
 * progress.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface m {
	void a(Messenger m);

	void c(int newState);

	void a(DownloadProgressInfo progress);
}
