/*
 * STAND-IN for the Play expansion-file downloader's client side, which no registry serves. The
 * store is not rebuilt: the download service (the app's SampleDownloaderService, also a stand-in)
 * cannot reach it, so nothing is ever known to be delivered and a start always asks the service to
 * check with the store. The client stub binds that service and hands the client the states and
 * progress the service sends. States: 1 idle, 2 fetching URL, 3 connecting, 4 downloading,
 * 5 completed, 7 paused by request, 8/9 paused needing mobile data, 12 roaming, 14 storage
 * unavailable, 15 unlicensed, 16 failed fetching URL, 18/19 failed.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/** From an alarm: the pending intent that started the download travels in the intent. */
	public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		PendingIntent notificationClient = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}

	/**
	 * Starts the download service, which asks the store for the files, and tells the caller to
	 * show the download view.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Intent service = new Intent(context, serviceClass);
		service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(service);
		// This always returns 1 and always starts the service; the library returns 0, starting
		// nothing, when its records show the files delivered.
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean bound;

			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
						Bundle p = msg.getData();
						client.onDownloadProgress(new DownloadProgressInfo(p.getLong("total"), p.getLong("progress"),
								p.getLong("timeRemaining"), p.getFloat("speed")));
					}
				}
			});

			private final ServiceConnection connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					if (service != null) {
						client.onServiceConnected(new Messenger(service));
					}
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				if (!bound) {
					bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
				}
			}

			public void disconnect(Context c) {
				if (bound) {
					c.unbindService(connection);
					bound = false;
				}
			}
		};
	}
}
