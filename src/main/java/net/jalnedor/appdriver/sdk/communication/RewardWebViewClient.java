/*
 * WebView client shared by the reward pages. It turns special links into external intents or
 * closes the activity, and it watches loaded resources for tracking pixels. When a track.gif
 * resource names a campaign whose package is installed, or whose URI resolves, the campaign id is
 * written into the shared bundle. A TrackingTask then reports it on a background pool.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardWebViewClient extends WebViewClient {

	/**
	 * Created on the first qualifying pixel and reused for later ones; a cached pool adds threads
	 * as needed.
	 */
	private ExecutorService executor = null;

	protected Activity activity;

	/**
	 * Null when built with the one-argument constructor, which turns off tracking in
	 * onLoadResource.
	 */
	protected Bundle bundle;

	private void openUri(String uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		activity.startActivity(intent);
	}

	public RewardWebViewClient(Activity activity) {
		this.activity = activity;
	}

	public RewardWebViewClient(Activity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		try {
			if (bundle!= null && (url.indexOf("track.gif") != -1)) {
				Uri uri = Uri.parse(url);
				String campaignId = uri.getQueryParameter("campaign_id");
				String packageName = uri.getQueryParameter("package");
				String uriString = uri.getQueryParameter("uri");
				boolean prerequisite = false;
				// A package check takes precedence over a URI check; with neither, prerequisite
				// stays false and nothing is sent.
				if (campaignId != null && !"".equals(campaignId)) {
					if (packageName != null && !"".equals(packageName)) {
						prerequisite = CampaignHelper.isPackageInstalled(activity, packageName);
					} else if (uriString != null && !"".equals(uriString)) {
						prerequisite = CampaignHelper.canResolveUrl(activity, uriString);
					}
					if (prerequisite) {
						// Changes the shared bundle, and TrackingTask copies it when constructed,
						// so a later pixel does not alter an earlier report. A non-numeric id
						// throws here and is caught below.
						bundle.putInt("campaign_id", Integer.parseInt(campaignId));
						if (executor == null) {
							executor = Executors.newCachedThreadPool();
						}
						executor.execute(new TrackingTask(this));
					}
				}
			}
		} catch (Throwable t) {
			Log.e("appdriver-log", "SDK internal error", t);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returns true for exit, appdriver, appdrivers and detect_uri links; otherwise it returns
		// false and the WebView loads the URL itself.
		boolean handled = true;
		if (url != null) {
			Uri uri = Uri.parse(url);
			String handler = uri.getQueryParameter("handler");
			if (url.equals("command://exit")) {
				activity.finish();
				return handled;
			} else if (url.startsWith("appdriver://")) {
				openUri(url.replace("appdriver://", "http://"));
				return handled;
			} else if (url.startsWith("appdrivers://")) {
				openUri(url.replace("appdrivers://", "https://"));
				return handled;
			} else {
				if (handler != null && handler.equals("internal:detect_uri")) {
					openUri(url);
					return handled;
				}
			}
		}
		return false;
	}

}
