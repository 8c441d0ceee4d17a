/*
 * Request of type REWARD_SCHEME_TRACKING_N that reports a campaign tracking event. It has no
 * display side and is run by TrackingTask through ApiCall.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RewardTrackingRequest extends AdRequest {

	private final Bundle bundle;

	public RewardTrackingRequest(Bundle bundle) {
		super(RequestType.REWARD_SCHEME_TRACKING_N, "n");
		this.bundle = bundle;
	}

	@Override
	protected String getVersion() {
		return "3.2";
	}

	@Override
	protected String getUrl(Context context) throws RequestParseException {
		return getBaseUrl(context);
	}

	@Override
	protected Map getParams(Context context) {
		SortedMap params = new TreeMap();
		params.put("media_id", String.valueOf(bundle.getInt("media_id")));
		params.put("identifier", CampaignHelper.nullToEmpty(bundle.getString("identifier")));
		// RewardWebViewClient puts campaign_id into the bundle before this request is built; a
		// missing id is sent as "0".
		params.put("campaign_id", String.valueOf(bundle.getInt("campaign_id")));
		// Always sent with the fixed value "track".
		params.put("advertisement", "track");
		return params;
	}

}
