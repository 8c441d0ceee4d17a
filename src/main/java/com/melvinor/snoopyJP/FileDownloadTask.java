package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a background thread. Failures are recorded in errorHandler with
 * the current stage code and an error type rather than thrown. Streams are closed when the run
 * ends; a failure to close is reported only after a successful run.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {
    
	/**
	 * Target file to download.
	 */
	private File file;
	
	/**
	 * Target URL to connect
	 */
	private URL url;
	
	/**
	 * Log tag.
	 */
	private final String logTag = "AsyncFileLoader";
	
	/**
	 * Collects errors raised while downloading.
	 */
	private DownloadError errorHandler;
	
	/**
	 * HTTP read timeout in milliseconds.
	 */
	private final int readTimeout = 15000;
	
	/**
	 * HTTP connect timeout in milliseconds.
	 */
	private final int connectTimeout = 30000;
	
	/**
	 * source URL string for download.
	 */
	private String urlString;
	
	/**
	 * current closing status of streams
	 */
	private Boolean closed = true;
	
	/**
	 * http connection object
	 */
	private HttpURLConnection connection;
	
	/**
	 *  Buffer to read the bytes
	 */
	private byte[] buffer = new byte[1024 * 4];
	
	/**
	 * Raw input stream of the connection.
	 */
	private InputStream inputStream;
	
	/**
	 * Buffered wrapper of the input stream.
	 */
	private BufferedInputStream bufferedInput;
	
	/**
	 * Output stream to the local file.
	 */
	private FileOutputStream fileOutput;
	
	/**
	 * Expected content length in bytes.
	 */
	private long contentLength = 0;
	
	/**
	 * Number of bytes written so far.
	 */
	private long bytesRead = 0;
	
	/**
	 * Code of the current stage, reported with errors.
	 */
	private String stage = "0000";
	
	/**
	 * Error type reported if the current stage fails.
	 */
	private int errorType = 0;
	
	/**
	 * Constructor
	 * @param urlString URL string.
	 * @param outputFile Target local file path.
	 */
	public FileDownloadTask(String urlString, File outputFile) {
		
		this.urlString = urlString;
		file = outputFile;
		errorHandler = new DownloadError();
	}
	
	/**
	 * Connect to the url and open the streams to the local file.
	 * @throws IOException if connection with URL is failed. 
	 */
	private void connect() throws IOException {
		
		Log.d(this.logTag, "connect start URL=" + urlString.toString());
		this.stage = "1001";
        this.url = new URL(urlString);
        this.stage = "1002";
        this.connection = (HttpURLConnection) this.url.openConnection();
        this.connection.setAllowUserInteraction(false);
        this.connection.setInstanceFollowRedirects(true);
        this.connection.setRequestMethod("GET");
        this.connection.setReadTimeout(readTimeout);
        this.connection.setConnectTimeout(connectTimeout);
        this.stage = "1003";
		this.connection.connect();
		this.stage = "1004";
		int response = this.connection.getResponseCode();
		// Any status other than 200 is reported with type 2, together with the status line. No
		// streams are opened in that case, and doInBackground then stops because hasError() is
		// true.
		if (response != HttpURLConnection.HTTP_OK) {
			
			Log.d(this.logTag, "response is not HTTP_OK");
			this.stage = "1005";
			errorHandler.setError(this.stage, 2,
					Integer.toString(response) + "::"
							+ this.connection.getResponseMessage());
			return;
		}
		
		// check free space in advance
		this.contentLength = this.connection.getContentLength();
		this.bytesRead = 0;
		if (!hasEnoughSpace(this.contentLength)) {
			
			this.stage = "1006";
			errorHandler.setError(
					this.stage, 4,
					"Need " + Long.toString(this.contentLength) + " bytes");
			return;
		}
		
		this.stage = "1007";
		this.inputStream = this.connection.getInputStream();
		this.bufferedInput = new BufferedInputStream(this.inputStream, 4096);
		this.stage = "1008";
		this.fileOutput = new FileOutputStream(file);
		// closed is cleared only once both streams exist, so closeStreams never touches null
		// streams.
		this.closed = false;
		Log.d(this.logTag, "connect end");
	}
	
	/** @return Error handler to read from the caller */
	public DownloadError getErrorHandler() { return errorHandler; }
	
	@Override
	protected void onPreExecute() {
	}
	
    @Override
	protected Boolean doInBackground(Void... params) {
    	
    	// connect start
    	try {
    		
			this.connect();
		}
    	catch (FileNotFoundException e) {
    		
    		// Type 3 is used for FileNotFoundException, which HttpURLConnection throws for many
    		// error statuses. Type 2 covers other I/O errors.
    		this.errorHandler.setError(this.stage, 3, e.getMessage());
		}
    	catch (IOException e) {
    		
    		this.errorHandler.setError(this.stage, 2, e.getMessage());
		}
    	
    	if (this.errorHandler.hasError()) {
    		
    		return false;
    	}
    	else if (isCancelled()) {
    		
    		return false;
    	}
    	
    	// start reading and writing
    	try {
    		
    		Log.d(this.logTag, "AsyncFileLoader doInBackground try start");
    		this.stage = "1201";
    		this.errorType = 2;
        	int bytesLoaded;
            // stage and errorType switch between 1201/2 for a read and 1202/3 for a write, so a
            // failure is reported against the operation that threw.
            while ((bytesLoaded = bufferedInput.read(buffer)) != -1) {
            	
            	this.stage = "1202";
            	this.errorType = 3;
                fileOutput.write(buffer, 0, bytesLoaded);
                this.bytesRead += bytesLoaded;
                // Cancel is checked after each write. Breaking out still returns true, so a
                // partial file is treated as a success.
                if (isCancelled()) {
                	
                	break;
                }
                this.stage = "1201";
                this.errorType = 2;
            }
        }
    	catch (IOException e) {
    		
    		this.errorHandler.setError(this.stage, this.errorType, e.getMessage());
			return false;
		}
    	
		return true;
    }
    
    @Override
	protected void onPostExecute(Boolean result) {
    	
        // A failure to close is reported only on success; after a failure the streams are closed quietly.
        if (result) {
        	
        	try {
        		
				this.closeStreams();
			}
        	catch (IOException e) {
        		
        		errorHandler.setError(this.stage,
        				this.errorType, e.getMessage());
			}
        }
        else {
        	
        	Log.d(this.logTag, "result: load error");
        	try {

				this.closeStreams();
			}
        	catch (IOException e) {
			}
        }
    }

    @Override
	protected void onCancelled(Boolean result) {

		// A cancelled run ends as a failed one.
		onPostExecute(false);
	}

    /*
     * Checks if there is enough Space on SDCARD
     */
    public boolean hasEnoughSpace(long estimatedFileSize) {
    	
        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs stat = new StatFs(extDir);
        // Both factors are widened to long before multiplying, which avoids int overflow on large
        // volumes.
        long availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        Log.d(this.logTag, Integer.toString(stat.getBlockSize()) + "*"
        		+ Integer.toString(stat.getAvailableBlocks()));
        Log.d(this.logTag, Long.toString(estimatedFileSize) + ">"
        		+ Long.toString(availableSpace));
        
        return estimatedFileSize <= availableSpace; 
    } 
    
    /*
     * Flush and close the output file stream and close the input stream.
     */
	public void closeStreams() throws IOException {

		Log.d(this.logTag, "AsyncFileLoader close start");
		// The closed flag makes repeated calls a no-op. It is set before the streams are closed,
		// so a failed close is not attempted again.
		if (!this.closed) {

			this.closed = true;
			this.stage = "1101";
			this.errorType = 3;
			fileOutput.flush();
			this.stage = "1102";
			fileOutput.close();
			this.stage = "1103";
			this.errorType = 2;
			bufferedInput.close();
		}
		Log.d(this.logTag, "AsyncFileLoader close end");
	}
	
	/*
	 * Remove the target file
	 */
	public void deleteFile() {
		
		Log.d(this.logTag, "AsyncFileLoader deleteFile start");
		if(file.exists() == true) {
			
			file.delete();
		}
		Log.d(this.logTag, "AsyncFileLoader deleteFile end");
	}
	
	public int getProgressPercent() {
		
		if (this.contentLength <= 0) {
			
			return 0;
		}
		// Long arithmetic. For example, 512 of 2048 bytes gives 25. The result is 0 while the
		// length is unknown (-1) or zero.
		return (int)Math.floor(this.bytesRead * 100 / this.contentLength);
	}
}
