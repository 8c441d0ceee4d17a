/*
 * Builds the cross-wall request and shows it. getParams supplies the cross media id, the
 * orientation and, when there are any, the campaign ids; AdRequest.buildUrl signs them into a
 * query on the version 3.0 path with code "xi". show puts a web view over the whole activity and
 * hands this request, the activity and the view to a load task on its own thread. Callers check
 * isValid first, since it is what rejects a missing bundle or id.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The cross wall: a full page of the other apps' campaigns, loaded once the campaign list is
 * fetched.
 */
public final class CrossWallSource extends AdRequest implements AdDisplayable {
	/**
	 * Caller's settings; may be null, which isValid reports. Declaring this field hides any
	 * inherited field of the same name, so inside this class "params" always means this bundle.
	 */
	final Bundle params;

	public CrossWallSource(Bundle params) {
		super(RequestType.REWARD_CROSSWALL_XI, "xi");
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
	protected final Map getParams(Context context) {
		// TreeMap keeps the keys sorted: campaign_id, cross_media_id, orientation.
		SortedMap<String, String> params = new TreeMap<String, String>();
		// Bundle.getInt gives 0 for an absent key, so a missing id is sent as "0".
		params.put("cross_media_id", String.valueOf(this.params.getInt("cross_media_id")));
		params.put("orientation", CampaignHelper.nullToEmpty(this.params.getString("orientation")));
		List<String> campaigns = new CampaignHelper(context).getCampaigns();
		// With no campaigns the campaign_id key is left out; campaigns "12" and "15" give "12,15".
		if (campaigns.size() > 0) {
			params.put("campaign_id", TextUtils.join(",", campaigns));
		}
		return params;
	}

	@Override
	public final void show(Activity activity) {
		FrameLayout parent = new FrameLayout(activity);
		WebView webView = new CrossWallWebView(activity);
		webView.setWebViewClient(new RewardWebViewClient(activity));
		// The web view fills a new FrameLayout that replaces the activity's whole content.
		parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		activity.setContentView(parent);
		// fetch campaign list and load the view
		Executors.newSingleThreadExecutor().execute(new CrossWallLoadTask(this, activity, webView));
	}

	@Override
	public final boolean isValid() {
		// A null bundle and an id of 0 or below, which an absent key also gives, both log and
		// return false.
		boolean result = true;
		if (params != null) {
			if (params.getInt("cross_media_id") <= 0) {
				Log.e("appdriver-log", "cross media ID is need");
				result = false;
			}
		} else {
			Log.e("appdriver-log", "no enough parameters");
			result = false;
		}
		return result;
	}
}
