/*
 * Shows an interstitial ad as a dialog holding a transparent WebView and builds the parameters for
 * its URL. show sets up the view and the dialog on the calling thread. It then hands the
 * campaign-list fetch to a background InterstitialLoadTask, which posts the URL load back to the
 * main thread. getParams picks a random stored campaign and sizes the ad from the screen
 * dimensions passed in params. isValid requires a positive cross_media_id and an orientation of
 * landscape or portrait.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class InterstitialRequest extends AdRequest implements AdDisplayable {
	/**
	 * Caller options: cross_media_id, orientation, width and height. The field is package-private
	 * so the load task can pass it on to CrossPromoListRequest.
	 */
	Bundle params = null;

	public InterstitialRequest(Bundle params) {
		super(RequestType.REWARD_INTERSTATIAL_SI, "si");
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
	public final void show(Activity activity) {
		// cross wall view
		final FrameLayout webViewLayout = new FrameLayout(activity);
		// Color.alpha(0) evaluates to 0, which makes the background fully transparent.
		webViewLayout.setBackgroundColor(Color.alpha(0));

		final WebView webView = new CrossWallWebView(activity);
		webView.setBackgroundColor(Color.alpha(0));

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		String version = Build.VERSION.RELEASE;
		// 初期スケールをセット
		webView.setInitialScale(100);
		if (version.startsWith("3.")) {
			webView.setInitialScale(1);
		}

		// 4.0.3 / 4.0.4 では背景色を指定する
		if (version.equals("4.0.3") || version.equals("4.0.4")) {
			webView.setBackgroundColor(Color.DKGRAY);
		}

		webView.setWebViewClient(new InterstitialWebViewClient(this, activity));
		FrameLayout.LayoutParams webViewLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// WebViewサイズ座標設定
		String orientation = CampaignHelper.nullToEmpty(params.getString("orientation"));
		// On releases starting with "3.", and on 4.4 in landscape, the view wraps its content and
		// is centred horizontally instead of filling the parent.
		if (version.startsWith("3.") || (version.startsWith("4.4") && "landscape".equals(orientation))) {
			webViewLayoutParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL
			);
		}
		webViewLayout.addView(webView, webViewLayoutParam);
		// Notice : dialog作成
		FragmentTransaction ft = ((SupportActivity) activity).getSupportFragmentManager().beginTransaction();
		Fragment prev = ((SupportActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		InterstitialDialogFragment newFragment = new InterstitialDialogFragment();
		Bundle args = new Bundle();
		args.putInt("style", DialogFragment.STYLE_NO_TITLE);
		newFragment.setLayout(webViewLayout);
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog");
		// fetch campaign list and load the view
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new InterstitialLoadTask(this, activity, webView));
		executor.shutdown();
	}

	@Override
	protected final Map getParams(Context context) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("cross_media_id", String.valueOf(this.params.getInt("cross_media_id")));

		// set dialog flag
		params.put("dialog", "1");

		// set campaign
		String campaignId = "";
		// Picks a random id from the stored campaign list. When the list is empty, or the chosen
		// id is empty, no campaign_id is sent.
		CampaignHelper helper = new CampaignHelper(context);
		List<String> campaigns = helper.getCampaigns();
		if (campaigns.size() > 0) {
			campaignId = campaigns.get(new Random().nextInt(campaigns.size()));
		}
		if (campaignId != null && !"".equals(campaignId)) {
			params.put("campaign_id", campaignId);
		}

		// orientation
		String orientation = CampaignHelper.nullToEmpty(this.params.getString("orientation"));
		params.put("orientation", orientation);

		// Bundle.getInt returns 0 for absent keys, which leads to the zero-size case below.
		int width = this.params.getInt("width");
		int height = this.params.getInt("height");

		// 画面サイズから告知のサイズを算出する。
		int dimension = 0;
		// version check
		String version = Build.VERSION.RELEASE;
		// The ad is sized at 55% of the screen. In landscape, a height of 720 gives 396, sent as
		// "396". On 4.4, the full height times 0.8 is sent instead: 720 gives "576.0", since that
		// value is a double. In portrait, a width of 1080 gives "594". When the result truncates
		// to 0 (for example, a height of 1), no size is sent.
		if ("landscape".equals(orientation)) {
			dimension = (int) (height * 0.55);
			if (dimension != 0) {
				if (version.startsWith("4.4")) {
					dimension = height;
					params.put("height", String.valueOf(dimension * 0.8));
				} else {
					params.put("height", String.valueOf(dimension));
				}
			}
		} else {
			if ("portrait".equals(orientation)) {
				dimension = (int) (width * 0.55);
				if (dimension != 0) {
					params.put("width", String.valueOf(dimension));
				}
			}
		}

		return params;
	}

	@Override
	public final boolean isValid() {
		// Every rule is checked and each failure is logged, rather than stopping at the first one.
		boolean result = true;
		if (params != null) {
			if (params.getInt("cross_media_id") <= 0) {
				Log.e("appdriver-log", "media ID is need");
				result = false;
			}

			String orientation = params.getString("orientation");
			if (orientation == null
					|| (!orientation.equals("landscape") && !orientation.equals("portrait"))
			) {
				Log.e("appdriver-log", "orientation can not be : " + orientation);
				result = false;
			}
		} else {
			Log.e("appdriver-log", "no enough parameters");
			result = false;
		}

		return result;
	}
}
