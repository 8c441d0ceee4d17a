/*
 * STAND-IN for the downloader's client callbacks (see DownloaderClientMarshaller): onServiceConnected
 * when the download service is connected, onDownloadStateChanged on a new download state,
 * onDownloadProgress on progress.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
