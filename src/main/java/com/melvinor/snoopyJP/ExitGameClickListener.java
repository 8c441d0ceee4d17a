/*
 * On a click, finishes the activity, deletes the main and patch expansion files, and forces the
 * game to exit.
 */
package com.melvinor.snoopyJP;

import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;

class ExitGameClickListener implements View.OnClickListener {
	
	final ZipResourceManager owner;
	
	ExitGameClickListener(ZipResourceManager owner) {
		
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		
		// Both file names are built from expansionFiles[0] and expansionFiles[1], so the array
		// must hold at least two elements.
		ZipResourceManager.activity.finish();
		// delete the expansion files
		String mainPath = Helpers.getExpansionAPKFileName(ZipResourceManager.activity,
				ZipResourceManager.expansionFiles[0].isMain, 
				ZipResourceManager.expansionFiles[0].fileVersion);
		String patchPath = Helpers.getExpansionAPKFileName(ZipResourceManager.activity,
				ZipResourceManager.expansionFiles[1].isMain, 
				ZipResourceManager.expansionFiles[1].fileVersion);
		// doesFileExist is given an expected size of 1 with deleteFileOnMismatch true, so an
		// archive whose size differs from 1 byte is deleted. The boolean result is not used.
		Helpers.doesFileExist(ZipResourceManager.activity, mainPath, 1L, true);
		Helpers.doesFileExist(ZipResourceManager.activity, patchPath, 1L, true);
		ZipResourceManager.activity.forceGameExit(true);
	}
}
