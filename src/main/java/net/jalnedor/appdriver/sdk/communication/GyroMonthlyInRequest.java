/*
 * Sends the monthly stay notice to the fixed gyro host with one advertisement parameter taken from
 * the field. Sandbox mode alone decides whether it is skipped. Unlike the achievement requests, it
 * runs no duplicate or disabled check and keeps no completion history.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * マンスリーの滞在情報をサーバーとやり取りするためのリクエスト。
 * @see GyroMonthlyOutRequest
 */
public final class GyroMonthlyInRequest extends AdRequest {
	// TODO 未実装
	private final String advertisement = null;

	/**
	 * リクエストを生成する。
	 */
	public GyroMonthlyInRequest() {
		super(RequestType.GYRO_MONTHLY_IN_T, "t");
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
	protected final Map getParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("advertisement", this.advertisement);

		return params;
	}

	@Override
	protected final boolean shouldSkip(Context context)
			throws RequestParseException {
		boolean result = false;

		// check sandbox mode
		SdkConfig config = SdkConfig.getInstance(context);
		// Skipping depends only on sandbox mode; there is no duplicate or disabled check.
		if (config.isSandbox()) {
			Log.i("appdriver-log", "skipped Gryo Request in Sandbox mode");
			result = true;
		}

		return result;
	}
}
