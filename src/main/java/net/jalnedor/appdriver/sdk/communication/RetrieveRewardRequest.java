/*
 * Request of type REWARD_RETRIEVE_R that loads a reward page for one campaign into a full-screen
 * WebView. SupportActivity checks isValid first, then calls show. show builds the URL from the
 * base URL and getParams, and wires in a RewardWebViewClient that holds the same bundle, so
 * tracking pixels on the page can be reported.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RetrieveRewardRequest extends AdRequest implements AdDisplayable {

	private final Bundle bundle;

	public RetrieveRewardRequest(Bundle bundle) {
		super(RequestType.REWARD_RETRIEVE_R, "r");
		this.bundle = bundle;
	}

	@Override
	protected String getVersion() {
		return "3.1";
	}

	@Override
	protected String getUrl(Context context) throws RequestParseException {
		return getBaseUrl(context);
	}

	@Override
	protected Map getParams(Context context) {
		SortedMap params = new TreeMap();
		// Bundle.getInt returns 0 for a missing key, so an absent id is sent as "0"; isValid
		// rejects that case before show runs.
		params.put("media_id", String.valueOf(bundle.getInt("media_id")));
		// identifier is optional here and left out when null, whereas RewardIndexRequest sends an
		// empty string.
		String value = bundle.getString("identifier");
		if (value != null) {
			params.put("identifier", value);
		}
		params.put("campaign_id", String.valueOf(bundle.getInt("campaign_id")));
		return params;
	}

	@Override
	public void show(Activity activity) throws RequestParseException {
		FrameLayout parent = new FrameLayout(activity);
		WebView webView = new CrossWallWebView(activity);
		RewardWebViewClient webViewClient = new RewardWebViewClient(activity, bundle);
		webView.setWebViewClient(webViewClient);
		parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		activity.setContentView(parent);
		// Loaded after the view is attached. If buildUrl throws, SupportActivity catches the
		// exception and finishes.
		webView.loadUrl(buildUrl(activity));
	}

	@Override
	public boolean isValid() {
		// Checks every rule instead of returning early, so each problem gets its own log line.
		boolean valid = true;
		if (bundle != null) {
			if (bundle.getInt("media_id") <= 0) {
				Log.e("appdriver-log", "media ID is need");
				valid = false;
			}
			if (bundle.getInt("campaign_id") <= 0) {
				Log.e("appdriver-log", "campain ID is need");
				valid = false;
			}
		} else {
			Log.e("appdriver-log", "no enough parameters");
			valid = false;
		}
		return valid;
	}

}
