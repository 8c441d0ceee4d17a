package com.melvinor.snoopyJP;

/**
 * One entry of the server's download list or of the local filelist.txt: a path under the external
 * data folder starting at "assets/", its CRC32, whether it is CRC-checked, its scene bits, whether
 * it is unzipped, its completion state and its extract/delete flag.
 */
public class FileEntry {

	private String fileName;
	/**
	 * 0 until setValue; a CRC32 is an unsigned 32-bit value, so it needs a long.
	 */
	private long value = 0L;
	private boolean crcCheck;
	// All scene bits are set until a "scene:" line clears the ones it does not name.
	private int scene = -1;
	private boolean unzip = false;
	private int state = 0;
	private int extractFlag = 0;

	/**
	 * @param name path of the file from "assets/" on
	 * @param check whether the file is CRC-checked until a "check:" line says otherwise
	 */
	public FileEntry(String name, boolean check) {
		fileName = name;
		crcCheck = check;
	}

	public String getFileName() {
		return fileName;
	}

	/** The file's address on the content server. */
	public String getUrl() {
		// contentUrl is read on each call, so every entry follows a later change to it.
		return ContentDownloader.contentUrl + fileName;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long crc) {
		value = crc;
	}

	public boolean needsCrcCheck() {
		return crcCheck;
	}

	public void setNeedsCrcCheck(boolean check) {
		crcCheck = check;
	}

	public int getScene() {
		return scene;
	}

	public void clearSceneFlag(int bit) {
		// Clears only the given bits, several at once if bit holds more than one: -1 with bit 4
		// gives -5, every bit but 4.
		scene &= ~bit;
	}

	public boolean isUnzip() {
		return unzip;
	}

	public void setUnzip(boolean flag) {
		unzip = flag;
	}

	public int getState() {
		return state;
	}

	public void setState(int comp) {
		state = comp;
	}

	public int getExtractFlag() {
		return extractFlag;
	}

	public void setExtractFlag(int flag) {
		extractFlag = flag;
	}
}
