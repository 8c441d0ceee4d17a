package com.melvinor.billing;

/**
 * Result of a billing call: the store's response code (0 = OK) and a message for the log.
 */
public class BillingResult {
	public static final int RESPONSE_OK = 0;

	final int response;
	final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Only response code 0 counts as success; any other code, negative ones too, is a failure.
	 */
	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
