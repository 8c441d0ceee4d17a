/*
 * STAND-IN for the downloader's service marshaller: a(Messenger) wraps the download service's
 * Messenger as its requests (n), each sent as one message.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class h {
	public static final int MSG_SET_DOWNLOAD_FLAGS = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static n a(final Messenger service) {
		return new n() {
			private void send(int what, int arg, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "request " + what + " not delivered", e);
				}
			}

			public void a(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void c_() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void b() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void a(Messenger client) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, client);
			}
		};
	}
}
