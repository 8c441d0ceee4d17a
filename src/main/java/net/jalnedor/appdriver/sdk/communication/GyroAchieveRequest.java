/*
 * Sends the achievement to the fixed gyro host with advertisement set to "install". Each
 * successful send is recorded under the same ACHIEVE_COMPLETED history key that AchieveRequest
 * uses. shouldSkip blocks the request in sandbox mode and otherwise applies the duplicate and
 * disabled checks in that order.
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
 * ジャイロの達成をサーバーとやり取りするためのリクエスト。
 * @see GyroPayRequest
 */
public final class GyroAchieveRequest extends AdRequest {

	/**
	 * リクエストを生成する。
	 */
	public GyroAchieveRequest() {
		super(RequestType.GYRO_ACHIEVE_T, "t");
	}

	@Override
	protected final String getVersion() {
		return "1.0";
	}

	@Override
	protected final String getUrl(Context context) {
		return "http://gyro.appdriver.jp/";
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

		params.put("advertisement", "install");

		return params;
	}

	@Override
	protected final boolean shouldSkip(Context context)
			throws RequestParseException {
		boolean result = false;

		// check sandbox mode
		SdkConfig config = SdkConfig.getInstance(context);
		// Sandbox mode is checked first, so no duplicate or disabled check runs in sandbox. Each
		// later check runs only while no earlier one has returned true.
		if (config.isSandbox()) {
			Log.i("appdriver-log", "skipped Gryo Request in Sandbox mode");
			result = true;
		}

		if (!result) {
			result = isDuplicate(context);
		}
		if (!result) {
			result = isDisabled(context);
		}

		return result;
	}
}
