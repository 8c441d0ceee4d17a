/*
 * STAND-IN for the expansion zip library's entry record (see ZipArchive): one central directory
 * entry, with where its data starts in the archive.
 */
package com.expansion.zip.resource.file;

public class ZipArchiveEntry {

	private final ZipArchive archive;
	public String fileName;
	public long crc32;
	public long compressedLength;
	public long uncompressedLength;
	int method;
	long offset;

	ZipArchiveEntry(ZipArchive archive) {
		this.archive = archive;
	}

	public String getZipFileName() {
		return archive.file.getPath();
	}
}
