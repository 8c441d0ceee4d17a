/*
 * STAND-IN for the store's expansion-file download service (the Play downloader library's
 * service, which the app subclasses here). The store is not rebuilt and cannot be reached: a
 * client that connects, or asks to continue, is told that the download could not be found
 * (state 16); a pause is answered with state 7. Other states and progress come only from a
 * test's own call to report(...).
 */
package com.melvinor.snoopyJP;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

public class SampleDownloaderService extends Service {

	static final int STATE_PAUSED_BY_REQUEST = 7;
	static final int STATE_FAILED_FETCHING_URL = 16;

	int state = STATE_FAILED_FETCHING_URL;
	int flags;
	private Messenger client;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// The flags are kept but change nothing here, unlike the library's service, which
				// uses them to decide whether to download over a cellular network.
				flags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				report(STATE_FAILED_FETCHING_URL);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				report(STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				client = msg.replyTo;
				report(state);
				break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	public void report(int newState) {
		state = newState;
		send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
	}

	public void report(DownloadProgressInfo progress) {
		Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
		Bundle p = new Bundle();
		p.putLong("total", progress.mOverallTotal);
		p.putLong("progress", progress.mOverallProgress);
		p.putLong("timeRemaining", progress.mTimeRemaining);
		p.putFloat("speed", progress.mCurrentSpeed);
		msg.setData(p);
		send(msg);
	}

	private void send(Message msg) {
		if (client != null) {
			try {
				client.send(msg);
			} catch (RemoteException e) {
				client = null;
			}
		}
	}
}
