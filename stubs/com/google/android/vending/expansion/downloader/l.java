/*
 * STAND-IN: Helpers (see there) under the downloader's short name.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class l {

	public static String a(Context c, boolean mainFile, int versionCode) {
		return Helpers.getExpansionAPKFileName(c, mainFile, versionCode);
	}

	public static String a(Context c, String fileName) {
		return Helpers.generateSaveFileName(c, fileName);
	}

	public static boolean a(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		return Helpers.doesFileExist(c, fileName, fileSize, deleteFileOnMismatch);
	}

	public static String a(int state) {
		return Helpers.getDownloaderString(state);
	}

	public static String a(float bytesPerMillisecond) {
		return Helpers.getSpeedString(bytesPerMillisecond);
	}

	public static String a(long durationInMilliseconds) {
		return Helpers.getTimeRemaining(durationInMilliseconds);
	}

	public static String a(long overallProgress, long overallTotal) {
		return Helpers.getDownloadProgressString(overallProgress, overallTotal);
	}
}
