/*
 * Sends a purchase to the fixed gyro host with transaction, product, price, quantity and currency
 * as parameters, all read from the fields. The request is skipped only in sandbox mode.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * ジャイロの課金対象行為をサーバーとやり取りするためのリクエスト。
 * @see GyroAchieveRequest
 */
public final class GyroPayRequest extends AdRequest {
	// TODO 未実装
	private final String transactionId = null;
	private final String product = null;
	private final float price = 0;
	private final int quantity = 0;
	private final String priceCurrency = null;

	/**
	 * リクエストを生成する。
	 */
	public GyroPayRequest() {
		super(RequestType.GYRO_PAY_T, "t");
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

		params.put("transaction", this.transactionId);
		params.put("product", this.product);
		// Unlike AppDriverPayRequest, price is sent as the stored value rather than multiplied by
		// quantity, and product carries no ":quantity" suffix.
		params.put("price", String.valueOf(this.price));
		params.put("quantity", String.valueOf(this.quantity));
		params.put("price_currency", this.priceCurrency);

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
