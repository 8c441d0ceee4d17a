/*
 * Fetches the cross-promotion campaign list and caches the server's JSON in LocalStore under
 * SHOTAPP_CAMPAIGN_LIST. shouldSkip avoids the fetch while the cached list's expired_time, in
 * epoch seconds, has not yet passed. handleResponse stores the body of a 200 response and returns
 * Success whatever the status. The load tasks run this request before building their view URL.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrossPromoListRequest extends AdRequest {
	/**
	 * Options supplied by the caller; this class reads only the cross_media_id int from them.
	 */
	private final Bundle params;

	public CrossPromoListRequest(Bundle params) {
		super(RequestType.REWARD_CROSSPROMOLIST_LI, "li");
		this.params = params;
	}

	@Override
	protected final String getVersion() {
		return "3.0";
	}

	@Override
	protected final String getUrl(Context context) throws RequestParseException {
		return getDefaultUrl(context);
	}

	@Override
	protected final ApiResponse handleResponse(Context context, HttpResponse response) {
		LocalStore store = new LocalStore(context);
		final int status = response.getStatusLine().getStatusCode();

		Log.d("appdriver-log", "get response status : " + status);
		// Only 200 stores anything. Other statuses below 400 are neither cached nor logged as
		// failures. A body that cannot be read or parsed as JSON is logged, and the earlier cache
		// stays in place.
		if (status < 400) {
			// get content
			if (status == 200) {
				try {
					final HttpEntity entity = response.getEntity();
					final String strResponse = EntityUtils.toString(entity);

					// set raw data.
					store.putJson("SHOTAPP_CAMPAIGN_LIST", new JSONObject(strResponse));

					Log.d("appdriver-log", "request complete");
				} catch (IOException e) {
					Log.e("appdriver-log", "faild to get response", e);
				} catch (JSONException e) {
					Log.e("appdriver-log", "faild to get response", e);
				}
			}
		} else {
			Log.i("appdriver-log", "failed to send");
		}

		// Returned for every status and after every caught exception.
		return ApiResponse.Success;
	}

	@Override
	protected final Map getParams(Context context) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		// Bundle.getInt yields 0 for an absent key, so a missing id is sent as "0".
		params.put("cross_media_id", String.valueOf(this.params.getInt("cross_media_id")));

		return params;
	}

	@Override
	protected final boolean shouldSkip(Context context) {
		boolean result = false;

		LocalStore localStore = new LocalStore(context);
		JSONObject key = localStore.getJson("SHOTAPP_CAMPAIGN_LIST");
		if (key != null) {
			try {
				// Compares the expiry with the current time in seconds. A list expiring at 1000 is
				// still used (the fetch is skipped) at second 1000 and is refetched from second
				// 1001. A missing or non-numeric expired_time throws JSONException, which is
				// logged, and the request is not skipped.
				if (Long.valueOf(key.getLong("expired_time")).compareTo(System.currentTimeMillis() / 1000) >= 0) {
					result = true;
				}
			} catch (JSONException e) {
				Log.e("appdriver-log", "cancel request", e);
			}
		}

		return result;
	}
}
