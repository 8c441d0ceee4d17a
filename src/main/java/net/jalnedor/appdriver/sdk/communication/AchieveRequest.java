/*
 * Builds the achievement request for the default endpoint from values saved in LocalStore, and
 * records each successful send. getParams reads the stored advertisement, referrer, click id,
 * identifier and user. shouldSkip leaves the send decision to the base class's duplicate and
 * disabled checks. After a Success response, onRequestComplete appends this request's record to
 * the stored ACHIEVE_COMPLETED history.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 達成をサーバーとやり取りするためのリクエスト。
 */

public final class AchieveRequest extends AdRequest {

	/**
	 * Reassigned from LocalStore on every getParams call, so it holds the value read by the latest
	 * parameter build rather than one fixed at construction.
	 */
	private String advertisement = null;
	// TODO 未実装
	private final String requirement = null;

	/**
	 * リクエストを生成する。
	 */
	public AchieveRequest() {
		super(RequestType.APPDRIVER_ACHIEVE_A, "a");
	}

	@Override
	protected final String getVersion() {
		return "3.2";
	}

	@Override
	protected final String getUrl(Context context) throws RequestParseException {
		return getDefaultUrl(context);
	}

	@Override
	public final void onRequestComplete(Context context, ApiResponse response, TaskRunner result)
			throws RequestParseException {
		super.onRequestComplete(context, response, result);

		// 成功したら保存する
		if (response == ApiResponse.Success) {
			LocalStore store = new LocalStore(context);
			JSONObject completed = store.getJson("ACHIEVE_COMPLETED");
			if (completed == null) {
				completed = new JSONObject();
			}
			try {
				JSONArray history = completed.optJSONArray("list_req_completed");
				if (history == null) {
					history = new JSONArray();
				}
				history.put(getRequestRecord());
				completed.put("list_req_completed", history);
				store.putJson("ACHIEVE_COMPLETED", completed);
			} catch (JSONException e) {
				Log.w("appdriver-log", "completed achieve JSON format error", e);
			}
		}
	}

	@Override
	protected final Map getParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		LocalStore store = new LocalStore(context);
		this.advertisement = store.getString("advertisement", null);

		// Starts as "install". A stored advertisement value overwrites the same key, so the map
		// always holds exactly one advertisement entry. Each optional value below is sent only
		// when it is stored non-null.
		params.put("advertisement", "install");
		if (this.advertisement != null) {
			params.put("advertisement", this.advertisement);
		}
		if (this.requirement != null) {
			params.put("requirement", this.requirement);
		}
		String referrer = store.getString("REFERRER", null);
		if (referrer != null) {
			params.put("referrer", referrer);
		}
		String clickId = store.getString("click_id", null);
		if (clickId != null) {
			params.put("click_id", clickId);
		}
		String identifier = store.getString("identifier", null);
		if (identifier != null) {
			params.put("cookie_identifier", identifier);
		}
		String user = store.getString("user", null);
		if (user != null) {
			params.put("user", user);
		}

		return params;
	}

	@Override
	protected final boolean shouldSkip(Context context) {
		// The duplicate check runs first, and isDisabled is consulted only when the request is not
		// a duplicate; either one being true skips the send.
		boolean reason = isDuplicate(context);
		if (!reason) {
			reason = isDisabled(context);
		}

		return reason;
	}
}
