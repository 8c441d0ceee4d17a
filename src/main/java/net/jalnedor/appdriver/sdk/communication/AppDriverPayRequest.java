/*
 * Builds the purchase request for the default endpoint from the transaction, product, price,
 * quantity and currency fields, adding the current time and the user id configured in SdkConfig.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 課金をサーバーと送受信するためのリクエスト。
 * @see AchieveRequest
 */

public final class AppDriverPayRequest extends AdRequest {
	// TODO 未実装
	private final String transactionId = null;
	// TODO 未実装
	private final String product = null;
	// TODO 未実装
	private final float price = 0;
	// TODO 未実装
	private final int quantity = 0;
	// TODO 未実装
	private final String priceCurrency = null;

	/**
	 * リクエストを生成する。
	 */
	public AppDriverPayRequest() {
		super(RequestType.APPDRIVER_PAY_T, "t");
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
	protected final Map getParams(Context context)
			throws RequestParseException {
		Map<String, String> params = new HashMap<String, String>();

		params.put("transaction", this.transactionId);
		// Product and quantity are joined with a colon: product "x" with quantity 3 is sent as
		// "x:3".
		params.put("product", this.product + ":" + this.quantity);
		// Sends the total rather than the unit price: a price of 1.5 with quantity 2 gives "3.0".
		params.put("price", String.valueOf(this.price * this.quantity));
		params.put("price_locale", "JP");
		params.put("quantity", String.valueOf(this.quantity));
		params.put("price_currency", this.priceCurrency);
		// Formats local time with a numeric zone offset. Locale.US keeps the digits and layout the
		// same whatever the device locale is.
		SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
		params.put("date", iso8601.format(new Date()));
		params.put("user", SdkConfig.getInstance(context).getUserId());

		return params;
	}

}
