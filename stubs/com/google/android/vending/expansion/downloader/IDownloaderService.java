/*
 * STAND-IN for the downloader's service requests (see DownloaderServiceMarshaller): setDownloadFlags
 * sets the download flags (1 allows mobile data), requestContinueDownload asks to continue,
 * requestPauseDownload to pause, onClientUpdated names the client to report to.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void setDownloadFlags(int flags);

	void requestContinueDownload();

	void requestPauseDownload();

	void onClientUpdated(Messenger client);
}
