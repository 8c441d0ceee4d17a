/*
 * STAND-IN: DownloaderClientMarshaller (see there) under the downloader's short name.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

public class c {

	public static o a(m client, Class<?> serviceClass) {
		return DownloaderClientMarshaller.CreateStub(client, serviceClass);
	}

	public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return DownloaderClientMarshaller.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}
}
