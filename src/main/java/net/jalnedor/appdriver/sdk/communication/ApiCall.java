/*
 * Runs one ApiRequest as a blocking HTTP GET and maps the outcome to an ApiResponse. The request
 * supplies the URL, the cancel check and the response parser, each given the context held weakly
 * here. ApiCall only configures the client and picks Failure, Canceled or Retry when something
 * goes wrong. The client's connection manager is shut down on every path.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ApiCall {

	/**
	 * Weak so a queued call does not keep an activity alive; get() may return null, and that null
	 * is passed to the request's methods as is.
	 */
	private final WeakReference contextRef;

	private final ApiRequest request;

	public ApiCall(Context context, ApiRequest request) {
		this.contextRef = new WeakReference(context);
		this.request = request;
	}

	public final ApiResponse execute() {
		// Stays the result when a RequestParseException is caught, which includes the null-request
		// case.
		ApiResponse response = ApiResponse.Failure;
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Redirects are not followed, so a 3xx reply reaches parseResponse unchanged.
		HttpClientParams.setRedirecting(params, false);
		// 5000 ms applies both to connecting and to waiting for data.
		int timeout = 5000;
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		try {
			if (request == null) {
				Log.e("appdriver-log", "http url cannot be null");
				throw new RequestParseException("request cannot be null");
			} else {
				HttpGet get = new HttpGet(request.buildUrl((Context) contextRef.get()));
				// Checked after the URL is built but before any network traffic.
				if (!request.isCanceled(((Context) contextRef.get()))) {
					HttpResponse rawResponse = client.execute(get);
					response = request.parseResponse((Context) contextRef.get(), rawResponse);
				} else {
					response = ApiResponse.Canceled;
					Log.i("appdriver-log", "http request canceled");
				}
			}
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "http request failed", e);
		} catch (Exception e) {
			// Any other exception, such as an I/O error or a timeout, is treated as transient and
			// gives Retry.
			Log.e("appdriver-log", "http request failed, retry after", e);
			response = ApiResponse.Retry;
		} finally {
			// Releases the connections of the client created for this call only.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

}
