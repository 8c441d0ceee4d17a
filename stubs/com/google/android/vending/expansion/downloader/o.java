/*
 * STAND-IN for the downloader's client stub (see DownloaderClientMarshaller): a() is the client's
 * Messenger, a(Context) connects to the download service, b(Context) disconnects.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface o {
	Messenger a();

	void a(Context c);

	void b(Context c);
}
