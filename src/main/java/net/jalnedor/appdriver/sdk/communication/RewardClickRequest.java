/*
 * Opens an ad click URL in an external viewer and then closes the calling activity. Parameters
 * come from the caller's bundle: media_id and campaign_id are always sent, and identifier only
 * when present. isValid requires both ids to be positive.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 広告をクリックするリクエスト。
 */
public final class RewardClickRequest extends AdRequest implements AdDisplayable {
	private final Bundle params;

	public RewardClickRequest(Bundle params) {
		super(RequestType.REWARD_CLICK_C, "c");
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
	public final void show(Activity activity) throws RequestParseException {
		// finish runs even when building the URL or startActivity throws, so the activity closes
		// whether or not the viewer opened.
		try {
			String url = buildUrl(activity);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} finally {
			activity.finish();
		}
	}

	@Override
	protected final Map getParams(Context context) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		// Missing ints read as 0 and are sent as "0"; isValid rejects that value.
		params.put("media_id", String.valueOf(this.params.getInt("media_id")));
		String identifier = this.params.getString("identifier");
		if (identifier != null) {
			params.put("identifier", identifier);
		}
		params.put("campaign_id", String.valueOf(this.params.getInt("campaign_id")));

		return params;
	}

	@Override
	public final boolean isValid() {
		// Both ids are checked and each failure is logged, rather than stopping at the first one.
		boolean result = true;
		if (params != null) {
			if (params.getInt("media_id") <= 0) {
				Log.e("appdriver-log", "media ID is need");
				result = false;
			}

			if (params.getInt("campaign_id") <= 0) {
				Log.e("appdriver-log", "campain ID is need");
				result = false;
			}
		} else {
			Log.e("appdriver-log", "no enough parameters");
			result = false;
		}

		return result;
	}
}
