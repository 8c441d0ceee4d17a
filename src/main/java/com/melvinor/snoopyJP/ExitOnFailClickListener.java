/*
 * ZipVerifyTask installs this listener when verification fails. On a click it finishes the
 * activity, deletes both expansion files and forces an exit, the same steps as
 * ExitGameClickListener.
 */
package com.melvinor.snoopyJP;

import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;

class ExitOnFailClickListener implements View.OnClickListener {

	final ZipVerifyTask task;

	ExitOnFailClickListener(ZipVerifyTask task) {

		this.task = task;
	}

	@Override
	public void onClick(View v) {

		ZipResourceManager.activity.finish();
		String mainPath = Helpers.getExpansionAPKFileName(ZipResourceManager.activity,
				ZipResourceManager.expansionFiles[0].isMain, ZipResourceManager.expansionFiles[0].fileVersion);
		String patchPath = Helpers.getExpansionAPKFileName(ZipResourceManager.activity,
				ZipResourceManager.expansionFiles[1].isMain, ZipResourceManager.expansionFiles[1].fileVersion);
		// The expected size of 1 with the delete flag true removes each existing file whose size
		// is not 1 byte. The return values are ignored.
		Helpers.doesFileExist(ZipResourceManager.activity, mainPath, 1L, true);
		Helpers.doesFileExist(ZipResourceManager.activity, patchPath, 1L, true);
		ZipResourceManager.activity.forceGameExit(true);
	}
}
