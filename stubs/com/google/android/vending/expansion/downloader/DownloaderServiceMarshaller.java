/*
 * STAND-IN for the downloader's service marshaller: CreateProxy wraps the download service's
 * Messenger as its requests (IDownloaderService), each sent as one message.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	public static final int MSG_SET_DOWNLOAD_FLAGS = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "request " + what + " not delivered", e);
				}
			}

			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void onClientUpdated(Messenger client) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, client);
			}
		};
	}
}
