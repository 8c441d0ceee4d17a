package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the ad server: its URL is the server, the version and the request's code, with the
 * parameters as a query signed with the media key.
 */
public abstract class AdRequest extends ApiRequest {

	/**
	 * The request's kind. Its name is what both the saved record and the duplicate check compare.
	 */
	protected final RequestType type;

	/**
	 * Filled from a saved record. It is null when the record has no uid.
	 */
	public String uid;

	protected AdRequest(RequestType type, String code) {
		super(code);
		this.type = type;
	}

	protected abstract String getVersion();

	protected abstract String getUrl(Context context) throws RequestParseException;

	protected abstract Map getParams(Context context) throws RequestParseException;

	/**
	 * Return true to drop the request unsent. isCanceled passes this answer on unchanged.
	 */
	protected boolean shouldSkip(Context context) throws RequestParseException {
		return false;
	}

	/**
	 * A status below 400 is a success, a server error is retried, any other status fails.
	 */
	protected ApiResponse handleResponse(Context context, HttpResponse response) {
		int status = response.getStatusLine().getStatusCode();
		Log.d("appdriver-log", "get response status : " + status);
		if (status < 400) {
			return ApiResponse.Success;
		}
		// A 4xx status means the request itself was refused, so resending it cannot help. A 5xx
		// status may pass on a later try.
		return status < 500 ? ApiResponse.Failure : ApiResponse.Retry;
	}

	/**
	 * Runs after the request was sent; a request to retry stays in the queue.
	 */
	public void onRequestComplete(Context context, ApiResponse response, TaskRunner result)
			throws RequestParseException {
		// Only Retry throws here. Success, Failure and Canceled return without any effect.
		if (response == ApiResponse.Retry) {
			throw new RequestParseException("request to retry: " + type.name());
		}
	}

	protected Map getHeaders(Context context) {
		return null;
	}

	protected final String getDefaultUrl(Context context) throws RequestParseException {
		return SdkConfig.serverUrl;
	}

	protected final String getBaseUrl(Context context) throws RequestParseException {
		return SdkConfig.serverUrl;
	}

	@Override
	protected String buildUrl(Context context) throws RequestParseException {
		Map values = getParams(context);
		// Cleared first, so a rebuilt URL carries no keys left over from an earlier build.
		params.clear();
		for (Object key : values.keySet()) {
			// Keys and values must both be strings, or the casts throw ClassCastException.
			putParam((String) key, (String) values.get(key));
		}
		// getUrl must end with a slash, since none is added before the version. With the default
		// server and CrossWallSource this gives serverUrl + "3.0/xi?" + query, with keys in sorted
		// order.
		return getUrl(context) + getVersion() + "/" + code + "?"
				+ CampaignHelper.buildSignedQuery(params, SdkConfig.getInstance(context).mediaKey);
	}

	@Override
	protected final boolean isCanceled(Context context) throws RequestParseException {
		return shouldSkip(context);
	}

	@Override
	protected final ApiResponse parseResponse(Context context, HttpResponse response) {
		return handleResponse(context, response);
	}

	public void readJson(JSONObject json) throws JSONException {
		// An absent uid reads as null rather than as an empty string.
		uid = json.optString("uid", null);
	}

	/**
	 * The request's JSON form, kept in the saved queue and in the list of completed requests.
	 */
	protected final JSONObject getRequestRecord() {
		JSONObject record = new JSONObject();
		try {
			record.put("type", type.name());
			// A null uid leaves the key out, because put with null removes the mapping.
			record.put("uid", uid);
		} catch (JSONException e) {
			Log.w("appdriver-log", "request JSON format error", e);
		}
		return record;
	}

	/**
	 * Whether a request of this type was already sent with success.
	 */
	protected final boolean isDuplicate(Context context) {
		// A missing or unparsable store entry reads as null and counts as no history.
		JSONObject completed = new LocalStore(context).getJson("ACHIEVE_COMPLETED");
		JSONArray history = completed == null ? null : completed.optJSONArray("list_req_completed");
		for (int i = 0; history != null && i < history.length(); i++) {
			JSONObject record = history.optJSONObject(i);
			// Matches on type only, so any earlier completed request of that type counts, whatever
			// its uid.
			if (record != null && type.name().equals(record.optString("type"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the server's super switch turned the SDK off for this version of the app.
	 */
	protected final boolean isDisabled(Context context) {
		try {
			// Only the exact string "off" disables the SDK. A missing key or any other value
			// leaves it on.
			return "off".equals(new LocalStore(context).getString(SuperSwitchRequest.getSuperSwitchKey(context), null));
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("appdriver-log", "failed to get app version code", e);
			// Without the version the key cannot be built, so the SDK is treated as enabled.
			return false;
		}
	}

}
