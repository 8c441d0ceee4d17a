/*
 * Runs as a task that builds the save from pendingSaveLength bytes fetched through
 * getAssetPathNameOneChar(2, length, index). It logs every byte, flagging those that differ from
 * player_data_original.dat when that file exists, and then writes the result. The write goes to
 * player_data.tmp, which is renamed to player_data.dat only if the write reports success.
 * pendingSaveLength is cleared to 0 at the end, whether or not anything was written.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

/**
 * Writes the save buffer of pendingSaveLength bytes, pulled one byte at a time, to player_data.dat.
 */
class DelayedSaveTask
	implements Runnable
{
	@Override
	public void run()
	{
		Log.e("CC_ANDROID FILE WRITE DELAY:",
			"-------------delay save start after 3000==============");
		byte saveData[] = new byte[CC_Android.activity.pendingSaveLength];
		byte originalData[] = null;
		int originalLength = 0;
		if (CC_Android.fromNative_doesFileExist("player_data_original.dat"))
		{
			originalData = CC_Android
				.fromNative_fileRead("player_data_original.dat");
			originalLength = originalData.length;
		}
		Log.e("CC_ANDROID FILE WRITE DELAY:", (new StringBuilder(
			"---blen:")).append(originalLength).append("  ----==============savelen:")
			.append(CC_Android.activity.pendingSaveLength).toString());
		// Counted so an all-zero buffer can be detected; with pendingSaveLength 0 the count of 0
		// equals the length, so nothing is written.
		int zeroCount = 0;
		for (int j = 0; j < CC_Android.activity.pendingSaveLength; j++)
		{
			saveData[j] = (byte) SnoopysStreetFairActivity
				.getAssetPathNameOneChar(2,
					CC_Android.activity.pendingSaveLength, j);
			if (saveData[j] == 0)
				zeroCount++;
			// Indexes past the original file's length, or every index when that file is absent,
			// are logged as NOTHING.
			if (originalLength > j)
			{
				if (saveData[j] != originalData[j])
					Log.e("CC_ANDROID FILE WRITE DELAY:", (new StringBuilder(
						String.valueOf("NG------------------")))
						.append("---:").append(j).append("ori:")
						.append(originalData[j])
						.append("---send savedata JAVA ===")
						.append(saveData[j]).toString());
			} else
			{
				Log.e("CC_ANDROID FILE WRITE DELAY:", (new StringBuilder(
					"---:")).append(j)
					.append("ori:NOTHING---------------send savedata JAVA ===")
					.append(saveData[j]).toString());
			}
		}

		// an all-zero buffer is not written
		if (zeroCount != CC_Android.activity.pendingSaveLength)
		{
			// The new save is written whole beside the old one, which it replaces only then.
			if (CC_Android.fromNative_fileWrite("player_data.tmp", 0,
				CC_Android.activity.pendingSaveLength, saveData))
				CC_Android.fromNative_fileRename("player_data.tmp", "player_data.dat");
		}
		CC_Android.activity.pendingSaveLength = 0;
		Log.e("CC_ANDROID FILE WRITE DELAY:",
			"-------------delay save end after 3000==============");
	}
}
