/*
 * Request of type REWARD_INDEX_I that shows the offer-wall index page in a WebView. Its parameters
 * always carry media_id and identifier, and add item fields only when an item identifier is
 * present. getLayout builds and loads the view once and caches it, so show and any other caller
 * reuse the same FrameLayout and page.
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

public final class RewardIndexRequest extends AdRequest implements AdDisplayable {

	/**
	 * Created lazily by getLayout and reused afterwards; it is bound to the first activity passed
	 * in.
	 */
	private FrameLayout layout;

	private final Bundle bundle;

	public RewardIndexRequest(Bundle bundle) {
		super(RequestType.REWARD_INDEX_I, "i");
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
		params.put("media_id", String.valueOf(bundle.getInt("media_id")));
		// Sent even when absent, as an empty string.
		params.put("identifier", CampaignHelper.nullToEmpty(bundle.getString("identifier")));
		String identifier = bundle.getString("item_identifier");
		// An empty item_identifier counts as no item, matching the check in isValid.
		if (identifier != null && !"".equals(identifier)) {
			params.put("item_identifier", identifier);
			// String.valueOf never yields null here, so a missing price is sent as "0".
			params.put("item_price", CampaignHelper.nullToEmpty(String.valueOf(bundle.getInt("item_price"))));
			params.put("item_name", CampaignHelper.nullToEmpty(bundle.getString("item_name")));
			params.put("item_image", CampaignHelper.nullToEmpty(bundle.getString("item_image")));
		}
		return params;
	}

	@Override
	public void show(Activity activity) throws RequestParseException {
		activity.setContentView(getLayout(activity));
	}

	public FrameLayout getLayout(Activity activity) throws RequestParseException {
		// The page is requested only on first build; later calls return the cached layout without
		// reloading.
		if (layout == null) {
			layout = new FrameLayout(activity);
			WebView webView = new CrossWallWebView(activity);
			RewardWebViewClient webViewClient = new RewardWebViewClient(activity, bundle);
			webView.setWebViewClient(webViewClient);
			layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			webView.loadUrl(buildUrl(activity));
		}
		return layout;
	}

	@Override
	public boolean isValid() {
		boolean valid = true;
		if (bundle != null) {
			if (bundle.getInt("media_id") <= 0) {
				Log.e("appdriver-log", "media ID is need");
				valid = false;
			}
			String itemIdentifier = bundle.getString("item_identifier");
			if (itemIdentifier != null && !itemIdentifier.equals("")) {
				// A price of 0 passes and only a negative one fails, and only when an item is
				// present. For example, item_identifier "x" with price -1 is invalid, while no
				// identifier with price -1 is valid.
				if (bundle.getInt("item_price") < 0) {
					Log.e("appdriver-log", "item price can not less than 0");
					valid = false;
				}
			}
		} else {
			Log.e("appdriver-log", "no enough parameters");
			valid = false;
		}
		return valid;
	}

}
