package net.jalnedor.appdriver.sdk.communication;

/**
 * The outcome of one API call.
 */
public enum ApiResponse {
	Success,
	Failure,
	/**
	 * Comes from a 5xx status. AdRequest.onRequestComplete throws on it.
	 */
	Retry,
	Canceled
}
