/*
 * Base for requests run by ApiCall. Subclasses build the URL, decide cancellation and parse the
 * reply, while this class holds the code, a retry budget and sorted parameters.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;

import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;

public abstract class ApiRequest {

	protected final String code;

	protected int retries = 5;

	protected final SortedMap params = new TreeMap();

	public ApiRequest(String code) {
		this.code = code;
	}

	public final void putParam(String key, String value) {
		params.put(key, value);
	}

	public final int decrementRetries() {
		// Post-decrement: returns the count before lowering it, so the first call returns 5.
		return retries--;
	}

	protected abstract ApiResponse parseResponse(Context context, HttpResponse response);

	protected abstract String buildUrl(Context context) throws RequestParseException;

	protected abstract boolean isCanceled(Context context) throws RequestParseException;

}
