/*
 * STAND-IN for the downloader's client stub (see DownloaderClientMarshaller): getMessenger is the
 * client's Messenger, connect binds the download service, disconnect unbinds it.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
