/*
 * STAND-IN for the Play expansion-file downloader's helpers, which no registry serves: the file
 * names, paths and size check of expansion files (kept in Android/obb/<package> on external
 * storage), and the texts the download view shows.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {

	/** "main." or "patch.", the version, the package, ".obb". */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName()
				+ File.separator + fileName;
	}

	/**
	 * True when the file is there with exactly the given size; otherwise false, and a file of
	 * another size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	/** Bytes per millisecond as kilobytes per second. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** The status line for a download state (the numbers DownloaderClientMarshaller names). */
	public static String getDownloaderString(int state) {
		switch (state) {
		case 1: return "Waiting to download";
		case 2: return "Looking for the download";
		case 3: return "Connecting to the store";
		case 4: return "Downloading";
		case 5: return "Download complete";
		case 7: return "Download paused";
		case 8:
		case 9: return "Paused: Wi-Fi unavailable, allow mobile data?";
		case 12: return "Paused while roaming";
		case 14: return "Paused: storage unavailable";
		case 15: return "Download failed: not licensed";
		case 16: return "Download failed: the store cannot be reached";
		default: return "Download failed";
		}
	}
}
