/*
 * Builds the multi-campaign achievement request for the default endpoint, taking advertisement and
 * click_id from its fields. It overrides neither shouldSkip nor onRequestComplete, so the base
 * class's behaviour applies to both.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * <i>【未実装】</i>
 * マルチキャンペーンの達成をサーバーとやり取りするためのリクエスト。
 */
public final class MultiAchieveRequest extends AdRequest {
	// TODO 未実装
	private final String advertisement = null;
	// TODO 未実装
	private final String clickId = null;

	/**
	 * リクエストを生成する。
	 */
	public MultiAchieveRequest() {
		super(RequestType.APPDRIVER_MULTIACHIEVE_A, "a");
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
	protected final Map getParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("advertisement", this.advertisement);
		params.put("click_id", this.clickId);

		return params;
	}
}
