/*
 * Turns a JSON description into the matching AdRequest. The "type" string names a RequestType
 * constant, which selects one of seven request classes. The new request then reads the rest of the
 * JSON and builds its URL against the context.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 通信の JSON を解析してリクエストの Java 表現に変換する。
 */
public final class RequestParser {
	/**
	 * リクエストを解析する。
	 * @param context
	 * @param json
	 * @return 解析されたリクエスト
	 * @throws JSONException パースエラー
	 */
	public final AdRequest parseRequest(Context context, JSONObject json) throws JSONException {
		AdRequest result = null;
		String typeName = json.getString("type");
		try {
			// A missing "type" throws JSONException, and an unknown name makes valueOf throw
			// IllegalArgumentException; this method catches neither. Known types without a case
			// here, such as the reward ones, throw RequestParseException.
			RequestType type = RequestType.valueOf(typeName);
			switch (type) {
				case GYRO_ACHIEVE_T:
					result = new GyroAchieveRequest();
					break;
				case GYRO_PAY_T:
					result = new GyroPayRequest();
					break;
				case GYRO_MONTHLY_OUT_Z:
					result = new GyroMonthlyOutRequest();
					break;
				case GYRO_MONTHLY_IN_T:
					result = new GyroMonthlyInRequest();
					break;
				case APPDRIVER_ACHIEVE_A:
					result = new AchieveRequest();
					break;
				case APPDRIVER_PAY_T:
					result = new AppDriverPayRequest();
					break;
				case APPDRIVER_MULTIACHIEVE_A:
					result = new MultiAchieveRequest();
					break;
				default:
					throw new RequestParseException("unsupport json parse for request " + type.name());
			}

			result.readJson(json);
			result.buildUrl(context);
		} catch (RequestParseException e) {
			String msg = "parse request from json failed:" + json;
			Log.w("appdriver-log", msg, e);
		}

		return result;
	}
}
