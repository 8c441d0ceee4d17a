package com.melvinor.snoopyJP;

/**
 * One expansion file: main or patch, the app version it belongs to, and its expected size.
 */
class ExpansionFile {

	/**
	 * False means the patch file.
	 */
	boolean isMain;
	/**
	 * The app version the file belongs to.
	 */
	int fileVersion;
	long fileSize;

	ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
		this.isMain = isMain;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
	}
}
