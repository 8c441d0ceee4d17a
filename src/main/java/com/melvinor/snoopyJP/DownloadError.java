package com.melvinor.snoopyJP;

/**
 * The first error of a content download step: a four-digit stage code, an error type
 * (1 connection, 2 download, 3 memory access, 4 low memory, 5 CRC, 255 other) and an optional
 * attachment text. Type 0 means no error.
 */
public class DownloadError {

	private String errorCode = "0000";
	private int errorType = 0;
	private String attachment = null;

	/**
	 * Each call replaces the stored error; callers keep the first one by checking hasError.
	 */
	public void setError(String code, int type, String attach) {
		errorCode = code;
		errorType = type;
		attachment = attach;
	}

	/**
	 * Only the type decides; the code is ignored.
	 */
	public boolean hasError() {
		return errorType != 0;
	}

	public int getErrorType() {
		return errorType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getAttachment() {
		return attachment;
	}
}
