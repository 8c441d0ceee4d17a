/*
 * Extracts a zip archive on a background thread into the folder that holds it. Mode 1 first checks
 * whether extraction is needed, and mode 2 always extracts. The archive is opened anew for each
 * pass: the check, the entry count and the copy. The counts feed getProgressPercent. The stage
 * string tracks the last step reached, and in mode 2 an I/O failure records it in the
 * DownloadError reporter. The Boolean result goes to onExtractFinished.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractTask extends AsyncTask<Void, Void, Boolean> {
	
	private final String logTag = "AsyncZipUtils";
	private int entryCount;
	private int entriesDone;
	
	/**
	 * The last step code reached. Its only use here is as the stage passed to the reporter on
	 * failure.
	 */
	private String stage = "0000";
	private int mode = 0;
	private File zipFile;
	private DownloadError reporter;
	/**
	 * Result of doInBackground. Mode 1 also uses it as a temporary marker that some file is
	 * missing.
	 */
	private boolean success = true;
	
	public ZipExtractTask(File srcFile, int forUnzipmode) {
		entryCount = 0;
		entriesDone = 0;
		zipFile = srcFile;
		mode = forUnzipmode;
		reporter = new DownloadError();
	}
	
	public DownloadError getReporter() {
		return reporter;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ZipInputStream in_stream = null;
		BufferedOutputStream out_stream = null;
		try {
			stage = "2001";

			in_stream = new ZipInputStream(new FileInputStream(
					zipFile));
			ZipEntry zipEntry = null;

			String saveName;
			int readLen;
			// Any mode other than 1 or 2 only opens and closes the archive and returns true.
			switch (mode) {
			case 1:
				// only extract when some entry is missing next to the archive
				stage = "2002";

				while ((zipEntry = in_stream.getNextEntry()) != null) {
					
					// Entries are checked by their base name in the archive's folder, where mode 2
					// writes them.
					String fileName = zipFile.getParent() + "/" + new File(zipEntry.getName()).getName();
					
					Log.d(logTag, "check FILE = " + fileName);
					
					File file = new File(fileName);
					
					stage = "2003";
					if (!file.exists()) {
						// One missing file is enough, so the scan stops there.
						success = false;
						in_stream.closeEntry();
						break;
					} else {
						in_stream.closeEntry();
						stage = "2002";
					}
				}
				
				// When a file is missing, success is reset and the archive is reopened from its
				// start. Case 2 then runs next and extracts everything. When all files exist,
				// break skips extraction and the result stays true.
				if (success == false) {
					success = true;
					stage = "2004";
					in_stream.close();
					
					stage = "2005";
					in_stream = new ZipInputStream(new FileInputStream(zipFile));
				} else {
					break;
				}
			case 2:
				// Counting takes a full pass, because ZipInputStream gives no entry count up
				// front.
				entryCount = 0;
				entriesDone = 0;
				Log.d(logTag, "count zipEntry start");
				
				stage = "2006";
				while ((zipEntry = in_stream.getNextEntry()) != null) {
					entryCount++;
					
					stage = "2007";
					in_stream.closeEntry();
					
					stage = "2006";
				}
				
				stage = "2008";
				in_stream.close();
				
				stage = "2009";
				in_stream = new ZipInputStream(new FileInputStream(zipFile));
				Log.d(logTag, "count zipEntry End");
				
				stage = "2010";
				while ((zipEntry = in_stream.getNextEntry()) != null) {
					
					// Only the base name is kept, so folders inside the archive are flattened. Two
					// entries with the same base name overwrite each other, and the later one
					// wins.
					final File tfile = new File(zipEntry.getName());
					saveName = zipFile.getParent() + "/" + tfile.getName();
					
					Log.d(logTag, "unzip FILE = " + saveName);
					
					stage = "2011";
					out_stream = new BufferedOutputStream(
							new FileOutputStream(saveName));
					
					// Copies the current entry in 1 KB chunks. read returns -1 at the end of this
					// entry, not of the archive.
					byte[] buf = new byte[1024];
					
					stage = "2012";
					while ((readLen = in_stream.read(buf)) != -1) {
						
						stage = "2013";
						out_stream.write(buf, 0, readLen);
						
						stage = "2012";
					}
					
					stage = "2014";
					out_stream.close();
					
					stage = "2015";
					in_stream.closeEntry();
					
					// Counted only after the entry is fully written, so progress reflects
					// completed files.
					entriesDone++;
					
					stage = "2010";
				}
				break;
			default:
				break;
			}

			stage = "2016";
			in_stream.close();

		} catch (FileNotFoundException e) {
			// Errors are recorded in the reporter only when mode is 2. Extraction reached by
			// falling through from mode 1 therefore only returns false.
			if (mode == 2) {
				reporter.setError(stage, 3,
						e.getMessage());
			}
			success = false;
		} catch (IOException e) {
			if (mode == 2) {
				reporter.setError(stage, 3,
						e.getMessage());
			}
			success = false;
		} finally {
			// Closes what an error left open; closing a closed stream again does nothing.
			try {
				if (out_stream != null) {
					out_stream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (in_stream != null) {
					in_stream.close();
				}
			} catch (IOException e) {
			}
		}

		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onExtractFinished(result);
	}
	
	/**
	 * Empty hook, called from onPostExecute on the UI thread with the task's result.
	 */
	protected void onExtractFinished(Boolean result) {
	}
	
	public int getProgressPercent() {
	
		// Returns zero until counting has found entries, which also avoids dividing by zero.
		if(entryCount <= 0) {
			return 0;
		}
		
		// Integer division truncates: 3 of 7 entries done gives 300 / 7 = 42.
		return (int)Math.floor(entriesDone * 100 / entryCount);
	}
}
