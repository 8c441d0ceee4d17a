/*
 * Turns coded messages into work on the activity's UI: alert boxes, activity launches, saved
 * preferences, a scrolling top banner, a popup web view, a framed web form with close and home
 * buttons, and download progress views. Each message's `what` picks a case, and its arguments come
 * from the message Bundle under fixed keys. All built views are stored in fields of the activity,
 * some of them static, so a later message can find and remove them. Each build case first clears
 * whatever the previous build left, so sending the same message again replaces the views instead
 * of stacking them. The close and home messages then test a touch point against the button's
 * on-screen rectangle.
 */
package com.melvinor.snoopyJP;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

// Handles UI requests posted as messages, dispatched by message code.
class InfobarMessageHandler extends Handler {

	/**
	 * Holds all the view, config and flag state these cases read and write; the handler keeps no
	 * state of its own beyond this reference.
	 */
	final SnoopysStreetFairActivity activity;

	/**
	 * The implicit no-argument Handler constructor binds to the Looper of the constructing thread,
	 * so every message is handled on that thread.
	 */
	InfobarMessageHandler(SnoopysStreetFairActivity act) {
		activity = act;
	}

	/**
	 * Detaches the banner views built by message 13051, child before parent, and nulls each field,
	 * so a second call does nothing and the next build starts from nulls.
	 */
	private void clearInfobarViews() {

		if (activity.barImage != null) {
			activity.bannerLayout.removeView(activity.barImage);
			activity.barImage = null;
		}
		if (activity.infoIconImage != null) {
			activity.bannerLayout.removeView(activity.infoIconImage);
			activity.infoIconImage = null;
		}
		// The label sits inside the scroll view, so it is removed from there first. Both views are
		// created together in 13051, which is why one null check covers both.
		if (activity.hintLabel != null) {
			activity.scrollView.removeView(activity.hintLabel);
			activity.hintLabel = null;
			activity.bannerLayout.removeView(activity.scrollView);
			activity.scrollView = null;
		}
		if (activity.bannerLayout != null) {
			// The banner is attached with addContentView, so its parent is the activity's content
			// container.
			ViewGroup parent = (ViewGroup) activity.bannerLayout.getParent();
			parent.removeView(activity.bannerLayout);
			activity.bannerLayout = null;
		}
	}

	/**
	 * Same teardown pattern for the popup built by 13100. The popup web view is a static field on
	 * the activity class, so it is nulled there rather than on the instance.
	 */
	private void clearWebViewPopup() {

		if (activity.infoCloseImage != null) {
			activity.infoLayout.removeView(activity.infoCloseImage);
			activity.infoCloseImage = null;
		}
		// The web view and its wrapper frame are created together, so they are removed together.
		if (SnoopysStreetFairActivity.infoWebView != null) {
			activity.infoWebLayout.removeView(SnoopysStreetFairActivity.infoWebView);
			SnoopysStreetFairActivity.infoWebView = null;
			activity.infoLayout.removeView(activity.infoWebLayout);
			activity.infoWebLayout = null;
		}
		if (activity.infoLayout != null) {
			ViewGroup parent = (ViewGroup) activity.infoLayout.getParent();
			parent.removeView(activity.infoLayout);
			activity.infoLayout = null;
		}
	}

	/**
	 * Tears down the framed web form built by message 13110. The home image is null when the
	 * form was opened without it, and the null check covers that.
	 */
	private void clearWebViewForm() {

		if (activity.fixCloseImage != null) {
			activity.fixLayout.removeView(activity.fixCloseImage);
			activity.fixCloseImage = null;
		}
		if (activity.fixHomeImage != null) {
			activity.fixLayout.removeView(activity.fixHomeImage);
			activity.fixHomeImage = null;
		}
		if (activity.fixBackImage != null) {
			activity.fixLayout.removeView(activity.fixBackImage);
			activity.fixBackImage = null;
		}
		// The web view leaves its wrapper before the wrapper leaves the outer frame, and both
		// fields are nulled so 13111 and 13112 see that no form is open.
		if (SnoopysStreetFairActivity.fixWebView != null) {
			activity.fixWebLayout.removeView(SnoopysStreetFairActivity.fixWebView);
			SnoopysStreetFairActivity.fixWebView = null;
			activity.fixLayout.removeView(activity.fixWebLayout);
			activity.fixWebLayout = null;
		}
		// Removing the outer frame from the content container last takes down the background and
		// any buttons still attached to it.
		if (activity.fixLayout != null) {
			ViewGroup parent = (ViewGroup) activity.fixLayout.getParent();
			parent.removeView(activity.fixLayout);
			activity.fixLayout = null;
		}
	}

	/**
	 * Keys missing from a Bundle read back as 0, false or null. Cases that call methods on a
	 * string, such as 15003 to 15005, need the sender to supply it.
	 */
	@Override
	public void handleMessage(Message paramMessage) {
		// Read once for the cases that use `data`. Other cases call getData again and get the same
		// Bundle, or an empty one if none was set.
		Bundle data = paramMessage.getData();
		// The default branch sits in the middle of the switch, but Java matches on the case
		// labels, so the codes after it still reach their own cases. Only codes with no label show
		// the toast.
		switch (paramMessage.what) {

		// Passes the type code, title, message and two button labels straight to the activity's
		// alert box.
		case 12996: {
			Bundle b = paramMessage.getData();
			int id = b.getInt("type");
			activity.ShowAlertBox(id, b.getString("title"), b.getString("message"), b.getString("button1"), b.getString("button2"));
		}
			break;

		case 12355: {

			// Opens the URL in an outside browser app, but only while networkConnected is true.
			// Otherwise the message is dropped silently. Sound is turned off before control leaves
			// the game.
			if (SnoopysStreetFairActivity.networkConnected) {
				if (SnoopysStreetFairActivity.soundManager != null)
					SnoopysStreetFairActivity.soundManager.setEnabled(false);

				// ACTION_VIEW with CATEGORY_BROWSABLE lets the system pick an app that can open
				// the URL.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(paramMessage.getData().getString("url")));
				activity.startActivity(intent);
			}
		}
			break;

		case 12353: // the web view is WebViewActivity on the page last set by setLaunchURL
		// Both codes start WebViewActivity without extras.
		case 12997: {

			if (SnoopysStreetFairActivity.soundManager != null)
				SnoopysStreetFairActivity.soundManager.setEnabled(false);
			Intent intent = new Intent(SnoopysStreetFairActivity.appContext, WebViewActivity.class);
			activity.startActivity(intent);
		}
			break;

		// Starts the email gallery screen with no arguments.
		case 12998: {
			Intent intent = new Intent(SnoopysStreetFairActivity.appContext, EmailGalleryActivity.class);
			activity.startActivity(intent);
		}
			break;

		case 12999: {
			Intent intent = new Intent(SnoopysStreetFairActivity.appContext, GalleryActivity.class);
			// Forwards the whole message Bundle as extras, so GalleryActivity receives exactly the
			// keys the sender put in.
			intent.putExtras(paramMessage.getData());
			activity.startActivity(intent);
		}
			break;

		case 12354: // WebViewActivity covers the game and is closed by Back, so there is nothing to hide here
		// Both codes do nothing here, but still fall through to the super call after the switch.
		case 13000: {
		}
			break;

		case 12357: {
			// Needs both internetAvailable and networkConnected. If either is false, nothing is
			// fetched.
			if (SnoopysStreetFairActivity.internetAvailable) {
				if (SnoopysStreetFairActivity.networkConnected) {
					// The Bundle is declared final so the anonymous thread can still read it after
					// handleMessage has returned.
					final Bundle bundle = paramMessage.getData();
					// Android refuses network calls on the UI thread, so the line is fetched on a
					// thread of its own.
					new Thread() {
						@Override
						public void run() {
							SnoopysStreetFairActivity.urlManager.downloadToCallback(bundle.getString("url"), 2, null);
						}
					}.start();
				}
			}
		}
			break;

		case 12361: {
			// The URL manager gets the application context on every 12361 message, even when the
			// connection checks below fail.
			SnoopysStreetFairActivity.urlManager.setContext(SnoopysStreetFairActivity.appContext);
			if (SnoopysStreetFairActivity.internetAvailable && SnoopysStreetFairActivity.networkConnected) {
				Bundle bundle = paramMessage.getData();
				// Only action 2 is guarded. This handler sets the flag to false and never back to
				// true, so later action-2 messages are logged and dropped until something sets it
				// true again.
				if (bundle.getInt("action") == 2) {
					// ignore repeated taps until the previous request has finished
					if (!SnoopysStreetFairActivity.facebookButtonEnabled) {
						Log.v("ENTERFACEBOOK", "DENIED DUE TO MULTIPLE BUTTON HITS");
						// This break leaves the switch without calling handleAction.
						break;
					}
					SnoopysStreetFairActivity.facebookButtonEnabled = false;
				}
				SnoopysStreetFairActivity.facebook.handleAction(bundle.getInt("action"), bundle.getString("option"),
						bundle.getString("path"));
				// This break skips the not-connected log below, which runs only when one of the
				// two connection flags is false.
				break;
			}
			Log.d("NOT CONNECTED", "TO THE INTERNET/SERVER");
		}
			break;

		case 12364: {
			// Pending touches are discarded first, so the queued mouse-up at (x, y) is not handled
			// after stale input.
			TouchQueue.clear();
			Bundle bundle = paramMessage.getData();
			new MouseUpTask(bundle.getFloat("x"), bundle.getFloat("y"), 0).execute();
		}
			break;

		// Codes 12348 to 12351 each save one preference value through a task object. 12349 and
		// 12350 both write an int.
		case 12348: {
			Bundle bundle = paramMessage.getData();
			new SharedPrefsBooleanTask(bundle.getString("key"), bundle.getBoolean("data")).execute();
		}
			break;

		case 12349: {
			Bundle bundle = paramMessage.getData();
			new SharedPrefsIntTask(bundle.getString("key"), bundle.getInt("data")).execute();
		}
			break;

		case 12350: {
			Bundle bundle = paramMessage.getData();
			new SharedPrefsIntTask(bundle.getString("key"), bundle.getInt("data")).execute();
		}
			break;

		case 12351: {
			Bundle bundle = paramMessage.getData();
			new SharedPrefsStringTask(bundle.getString("key"), bundle.getString("data")).execute();
		}
			break;

		case 12352: {

			SharedPreferences.Editor editor = SnoopysStreetFairActivity.optionsPrefs.edit();
			Bundle bundle = paramMessage.getData();
			editor.putLong(bundle.getString("key"), bundle.getLong("data"));
			// commit writes synchronously on this thread and returns once the long is stored.
			editor.commit();
		}
			break;

		// Forwards the int under "data" to the activity's progress bar.
		case 12374: {
			Bundle b = paramMessage.getData();
			Log.d("MORIKAWA", "java progress bar = " + b.getInt("data"));
			activity.ProgressBar(b.getInt("data"));
			break;
		}

		// Any code without its own label ends here and shows a long toast.
		default: {
			Toast.makeText(activity, "BAD MESSAGE RECEIVED BY HANDLER", Toast.LENGTH_LONG).show();
		}
			break;
			
		// Asks the activity to show its reward view.
		case 13500:
			activity.rewardView();
			break;
			
		// Asks the activity to show its nickname search.
		case 13400:
			activity.showSearchNickname();
			break;

		case 13050: {
			Log.v("INFOBAR", "Infobar URL = " + data.getString("url"));
			if (SnoopysStreetFairActivity.internetAvailable && SnoopysStreetFairActivity.networkConnected) {

				// The URL is stored on the activity only when both connection flags are true, but
				// it is logged either way.
				activity.infobarUrl = data.getString("url");
				SendRequestTask task = new SendRequestTask(activity.infobarUrl);
				if (task != null) {
					Log.d("INFOBAR", "About To Execute");
					task.execute();
				} else {
					Log.d("INFOBAR", "Failed!!!");
				}
			}
			break;
		}

		// Builds the scrolling banner. A new config object replaces the old one on every message
		// before the previous views are cleared.
		case 13051: {

			activity.infobarConfig = new LayoutConfig(activity);
			activity.infobarConfig.enabled = data.getBoolean("enableflag");
			activity.infobarConfig.text = data.getString("text"); // info bar text
			activity.infobarConfig.url = data.getString("tapURL"); // info bar target url
			activity.infobarConfig.showPopup = data.getBoolean("dispflag");
			activity.infobarConfig.paused = data.getBoolean("pause");
			activity.infobarConfig.dayCount = data.getInt("daycount");
			// Incoming sizes and offsets are doubled before storing, e.g. width 120 becomes 240.
			activity.infobarConfig.width = data.getInt("width") * 2;
			activity.infobarConfig.height = data.getInt("height") * 2;
			activity.infobarConfig.x = data.getInt("x") * 2;
			activity.infobarConfig.y = data.getInt("y") * 2;
			activity.infobarConfig.imageUrl = data.getString("imageURL");
			activity.infobarConfig.open = data.getString("open");

			// The previous banner is removed after the new config is stored, so the config always
			// describes the bar being built.
			clearInfobarViews();

			// Only the width and height of the RelativeLayout params given to this frame's
			// children matter, since no margins or rules are set on them.
			activity.bannerLayout = new FrameLayout(SnoopysStreetFairActivity.gameView.getContext());

			float bgpadx = 0; // because top left, 0 width
			float bgpady = 0;
			// The bar spans the screen width, and its height is 10% of the screen height, cut to
			// an int. For example, a screen height of 1080 gives 108.
			float bgw = SnoopysStreetFairActivity.screenWidth;
			float bgh = (int) (SnoopysStreetFairActivity.screenHeight * 0.1f);

			Log.v("INFOBAR", "bgpadx = " + bgpadx + ":bgpady = " + bgpady + ":bgw = " + bgw + ":bgh = " + bgh);
			activity.barImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
			// FIT_XY stretches the drawable to the bar's box, whatever its own size.
			Drawable drw_needle = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomationbar_black_iphone4);
			Log.v("INFOBAR", "imgW imgH  = " + (float) drw_needle.getIntrinsicWidth() + " : " + (float) drw_needle.getIntrinsicHeight());

			activity.barImage.setImageDrawable(drw_needle);
			activity.barImage.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.barImage.setPadding((int) bgpadx, (int) bgpady, 0, 0);
			// The box size is offset plus size, so a nonzero padding would widen the box while the
			// padding moves the image inside it. With zero offsets the box is exactly the bar.
			RelativeLayout.LayoutParams b0 = new RelativeLayout.LayoutParams((int) bgpadx + (int) bgw, (int) bgpady + (int) bgh);

			Log.v("INFOBAR", "param = " + bgpadx + " : " + bgpady + " : " + (int) bgpadx + (int) bgw);
			activity.bannerLayout.addView(activity.barImage, b0);

			float hintLabelWidth = 0;

			// The scroll view's box is a fixed 2560 px wide, whatever the screen width.
			int hintlabwidthi = 2560;

			float hintLabelHeight = (int) (bgh);
			// The label is as tall as the bar and is pushed down by a quarter of it. With a bar of
			// 108, the top padding is 27 and the scroll box is 135 tall.
			float hintLabelPadTop = (hintLabelHeight / 4f);
			// Bar height reused as the side of the square info icon.
			int bottomW = (int) bgh;

			// Draw textbox
			activity.scrollView = new HorizontalScrollView(SnoopysStreetFairActivity.gameView.getContext());
			// The touch listener receives this handler so it can post messages back to it.
			activity.scrollView.setOnTouchListener(new InfobarTouchListener(this));
			activity.scrollView.setHorizontalScrollBarEnabled(false);
			// leading and trailing full-width spaces let the text scroll in and out
			int paddingLength = Math.round(45f);
			// There are 45 leading spaces, and the trailing count is 200 scaled by
			// screenWidth/960. A 1920-wide screen gives 400 trailing spaces, and that count is
			// stored in trailingSpaces.
			int bannerx = Math.round(200f * (SnoopysStreetFairActivity.screenWidth / 960f));
			String paddingS = "";
			String bannerS = "";
			activity.infobarConfig.trailingSpaces = bannerx;

			for (int i = 0; i < paddingLength; i++)
				paddingS += "　";

			for (int i = 0; i < bannerx; i++) {
				bannerS += "　";
			}
			// From here on, config.text holds the padded string, not the text that arrived in the
			// message.
			activity.infobarConfig.text = paddingS + activity.infobarConfig.text + bannerS;
			activity.hintLabel = new TextView(SnoopysStreetFairActivity.gameView.getContext());
			activity.hintLabel.setText(activity.infobarConfig.text);
			// A size of 30 px at a 640-high base, scaled to the screen. A height of 1080 gives
			// 50.625 px.
			activity.hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f * SnoopysStreetFairActivity.screenHeight / 640f);
			Log.v("INFOBAR", "textSize = " + activity.hintLabel.getTextSize() + " : mScreenHeight = " + SnoopysStreetFairActivity.screenHeight
					+ " : STD_SCREEN_H = " + 640f + " : cal = " + 15f * SnoopysStreetFairActivity.screenHeight / 640f);
			RelativeLayout.LayoutParams b2 = new RelativeLayout.LayoutParams((int) hintLabelWidth, (int) hintLabelHeight);
			activity.scrollView.addView(activity.hintLabel, b2);

			activity.scrollView.setPadding((int) bgpadx, (int) hintLabelPadTop, 0, 0);
			// The box height is padding plus label height, so the shifted label still fits inside
			// the scroll view.
			RelativeLayout.LayoutParams b3 = new RelativeLayout.LayoutParams((int) bgpadx + hintlabwidthi, (int) hintLabelPadTop + (int) hintLabelHeight);
			activity.bannerLayout.addView(activity.scrollView, b3);

			// Draw i
			activity.infoIconImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
			Drawable drw_information = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomationbar_i_iphone4);
			activity.infoIconImage.setImageDrawable(drw_information);
			activity.infoIconImage.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.infoIconImage.setPadding((int) bgpadx, (int) bgpady, 0, 0);
			// The icon is added after the scroll view, and FrameLayout draws children in the order
			// added, so the icon sits on top of the scrolling text at the bar's left end.
			activity.bannerLayout.addView(activity.infoIconImage, new RelativeLayout.LayoutParams((int) bgpadx + bottomW, (int) bgpady + bottomW));

			// Attached as a full-screen overlay above the existing content. The transparent
			// background leaves only the bar's own views visible.
			activity.addContentView(activity.bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activity.bannerLayout.setBackgroundColor(Color.TRANSPARENT);
			activity.barImage.setVisibility(View.VISIBLE);
			activity.hintLabel.setVisibility(View.VISIBLE);
			// The native call receives percentages of a 960 by 640 base, e.g. y 240 gives 25; its x
			// and w come from y and height, its y and h from x and width. It is made only when the
			// dispflag value was true.
			if (activity.infobarConfig.showPopup)
				CC_Android.fromNative_ShowWebViewInfobar((int) (((activity.infobarConfig.y / 960f) * 100f)),
						(int) (((activity.infobarConfig.x / 640f) * 100f)), (int) (((activity.infobarConfig.height / 960f) * 100f)),
						(int) (((activity.infobarConfig.width / 640f) * 100f)), activity.infobarConfig.imageUrl);
		}
			break;

		// Runs only while a banner exists. Either value of "force" leads to the same
		// clearInfobarViews call.
		case 13052: {
			if (activity.bannerLayout != null) {
				boolean stopInfobar = data.getBoolean("force");
				if (stopInfobar) {
					clearInfobarViews();
				} else
					clearInfobarViews();
			}
		}
			break;

		case 13100: {

			clearWebViewPopup();

			SnoopysStreetFairActivity.infoWebView = new WebView(SnoopysStreetFairActivity.gameView.getContext());

			// w and h are percentages of a 960 by 640 base. For example, w 50 and h 50 give 480 by
			// 320.
			int targWidth = data.getInt("w");
			int targHeight = data.getInt("h");

			float poww = targWidth * 960f / 100f;
			float powh = targHeight * 640f / 100f;

			float newpoww = 0f;
			float newpowh = 0f;

			// scale to the screen while keeping the aspect ratio
			if (powh <= poww) {
				// With 480 by 320 on a 1080-high screen, the height becomes 1080/640*320 = 540,
				// and the width keeps the 1.5 ratio, giving 810. When h is zero, the ratio is not
				// a number and the size casts to 0.
				newpowh = SnoopysStreetFairActivity.screenHeight / 640f * powh;
				newpoww = (poww / powh) * newpowh;
			} else {
				// Taller-than-wide boxes are scaled by screen width instead, and the height
				// follows the ratio.
				newpoww = SnoopysStreetFairActivity.screenWidth / 960f * poww;
				newpowh = (powh / poww) * newpoww;
			}

			activity.infoLayout = new FrameLayout(SnoopysStreetFairActivity.gameView.getContext());
			activity.infoCloseImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
			Drawable drw_needle = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomation_close);

			activity.infoCloseImage.setImageDrawable(drw_needle);

			activity.infoWebLayout = new FrameLayout(SnoopysStreetFairActivity.gameView.getContext());

			// The web view gets the scaled size, while the wrapper's padding below positions it.
			RelativeLayout.LayoutParams b0 = new RelativeLayout.LayoutParams((int) newpoww, (int) newpowh);

			activity.infoWebLayout.addView(SnoopysStreetFairActivity.infoWebView, b0);

			// What X,Y to draw the webview at?
			activity.infoWebLayout.setPadding((int) (SnoopysStreetFairActivity.screenWidth * (data.getInt("x") / 100f)),
					(int) (SnoopysStreetFairActivity.screenHeight * (data.getInt("y") / 100f)), 0, 0);

			RelativeLayout.LayoutParams b2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			activity.infoLayout.addView(activity.infoWebLayout, b2);

			// What X,Y to draw the ImageView at?
			activity.infoCloseImage.setPadding((int) (newpoww + (SnoopysStreetFairActivity.screenWidth * (data.getInt("x") / 100f)) - 35),
					(int) (SnoopysStreetFairActivity.screenHeight * (data.getInt("y") / 100f)) - 35, 0, 0);
			// The padding set above places the close icon 35 px left of and above the web view's
			// top-right corner. With x 10 on a 1920-wide screen, its left padding is 192 + 810 -
			// 35 = 967. Because the view is WRAP_CONTENT, that padding is inside its bounds.
			activity.infoLayout.addView(activity.infoCloseImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Touches on the close icon go to a listener that holds this handler, and closing then
			// runs through message 13101.
			activity.infoCloseImage.setOnTouchListener(new InfobarCloseTouchListener(this));

			// Added after any banner, so the popup frame is drawn above it.
			activity.addContentView(activity.infoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Resource id 0 removes the web view's background drawable.
			SnoopysStreetFairActivity.infoWebView.setBackgroundResource(0);
			SnoopysStreetFairActivity.infoWebView.loadUrl(data.getString("url"));
			Log.v("MORIKAWA WV", "JAVA WebView URL = " + data.getString("url"));

			SnoopysStreetFairActivity.infoWebView.setHorizontalScrollBarEnabled(false);
			SnoopysStreetFairActivity.infoWebView.getSettings().setJavaScriptEnabled(true);
			activity.infoLayout.setBackgroundColor(Color.TRANSPARENT);

			SnoopysStreetFairActivity.infoWebView.setVisibility(View.VISIBLE);
			activity.infoCloseImage.setVisibility(View.VISIBLE);
		}
			break;

		case 13101: {
			// A true "force" closes without checking where the touch was.
			boolean stopInfobar = data.getBoolean("force");
			if (stopInfobar) {
				clearWebViewPopup();
			} else {
				// close only when the touch lies inside the close button
				if (activity.infoCloseImage != null) {
					Rect scope = new Rect();
					// The rectangle covers the whole view, padding included, so it runs from the
					// popup frame's top-left corner to the icon's far corner.
					activity.infoCloseImage.getGlobalVisibleRect(scope);
					Log.v("ASYNCH MOUSE TASK", " " + data.getInt("x") + ":" + data.getInt("y"));
					Log.v("ASYNCH MOUSE TASK", "rect = " + scope);
					// The comparisons are strict, so a touch exactly on an edge does not close. x
					// and y must be in the same window coordinates that getGlobalVisibleRect
					// reports.
					if (scope.top < data.getInt("y") && scope.bottom > data.getInt("y")) {
						if (scope.left < data.getInt("x") && scope.right > data.getInt("x")) {
							clearWebViewPopup();
						}
					}
				}
			}
		}
			break;

		case 13110: {

			// Any open form is removed before the new one is built.
			clearWebViewForm();

			SnoopysStreetFairActivity.fixWebView = new WebView(SnoopysStreetFairActivity.gameView.getContext());

			activity.fixLayout = new FrameLayout(SnoopysStreetFairActivity.gameView.getContext());

			// The geometry, URL and flags are kept on the activity so that 13112 can rebuild the
			// web view in the same place.
			activity.pageX = data.getInt("x"); // x position
			activity.pageY = data.getInt("y");// y position
			activity.pageWidth = data.getInt("w"); // w
			activity.pageHeight = data.getInt("h");// h
			activity.fixPageUrl = data.getString("url");
			activity.homeButtonShown = data.getBoolean("displayHomeButton");
			activity.reopenInfobar = data.getBoolean("afterOpenInfobar");

			// Percent of the screen. For example, x 10 on a 1920-wide screen gives 192.
			float bgpadx = (int) (SnoopysStreetFairActivity.screenWidth * (activity.pageX / 100f)) - 0f;
			float bgpady = (int) (SnoopysStreetFairActivity.screenHeight * (activity.pageY / 100f)) - 0f;

			// background is 20% larger than the web view
			float bgw = (int) (SnoopysStreetFairActivity.screenWidth * (activity.pageWidth * (1f + 0.2f) / 100f));
			float bgh = (int) (SnoopysStreetFairActivity.screenHeight * (activity.pageHeight * (1f + 0.2f) / 100f));

			// Half of the extra 20% is subtracted on each axis so the larger background stays
			// centred on the web view. With w 80 on 1920, adjx is (int)153.6 = 153, bgw is 1843,
			// and the background's left edge is 192 - 153 = 39.
			float adjx = (int) (0.2f * activity.pageWidth / 100f * SnoopysStreetFairActivity.screenWidth / 2f);
			float adjy = (int) (0.2f * activity.pageHeight / 100f * SnoopysStreetFairActivity.screenHeight / 2f);

			bgpadx -= adjx;
			bgpady -= adjy;

			// Buttons are square at 7.5% of the screen width, for example 144 on a 1920-wide
			// screen.
			int btnsizew = (int) (SnoopysStreetFairActivity.screenWidth * 0.075f);

			Log.v("MORIKAWA WV",
					"bgpadx = " + bgpadx + ":bgpady = " + bgpady + ":bgw = " + bgw + ":bgh = " + bgh + ":adjx = " + adjx + ":adjy = " + adjy + ":btnsizew = "
							+ btnsizew);
			activity.fixBackImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
			Drawable drw_needle = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomationbar_whitebg_iphone4);
			Log.v("MORIKAWA WV", "imgW imgH  = " + (float) drw_needle.getIntrinsicWidth() + " : " + (float) drw_needle.getIntrinsicHeight());

			activity.fixBackImage.setImageDrawable(drw_needle);
			activity.fixBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.fixBackImage.setPadding((int) bgpadx, (int) bgpady, 0, 0);
			// As with the banner, the box is offset plus size, and the FIT_XY image fills the part
			// inside the padding.
			RelativeLayout.LayoutParams b0 = new RelativeLayout.LayoutParams((int) bgpadx + (int) bgw, (int) bgpady + (int) bgh);
			activity.fixLayout.addView(activity.fixBackImage, b0);

			activity.fixCloseImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
			Drawable drw_information = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomationbar_batsu_iphone4);
			activity.fixCloseImage.setImageDrawable(drw_information);
			activity.fixCloseImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// The close button sits on the background's top-left corner and is raised by half its
			// size, so it straddles the top edge. A 144 button is raised by 72.
			activity.fixCloseImage.setTranslationX(bgpadx);
			activity.fixCloseImage.setTranslationY(bgpady - (btnsizew / 2));
			activity.fixLayout.addView(activity.fixCloseImage, new RelativeLayout.LayoutParams(btnsizew, btnsizew));
			activity.fixCloseImage.setOnTouchListener(new CloseFixWebViewListener(this));

			if (activity.homeButtonShown) {
				activity.fixHomeImage = new ImageView(SnoopysStreetFairActivity.gameView.getContext());
				drw_information = SnoopysStreetFairActivity.gameView.getContext().getResources().getDrawable(R.drawable.infomationbar_home_iphone4);
				activity.fixHomeImage.setImageDrawable(drw_information);
				activity.fixHomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// The home button is placed one and a half button widths to the right of the close
				// button: 39 + 144 + 72 = 255 in the example above.
				activity.fixHomeImage.setTranslationX(bgpadx + (btnsizew) + btnsizew / 2);
				activity.fixHomeImage.setTranslationY(bgpady - (btnsizew / 2));
				activity.fixLayout.addView(activity.fixHomeImage, new RelativeLayout.LayoutParams(btnsizew, btnsizew));
				activity.fixHomeImage.setOnTouchListener(new ReloadFixWebViewListener(this));
			}

			activity.fixWebLayout = new FrameLayout(SnoopysStreetFairActivity.getContext());

			// The web view itself is pageWidth% by pageHeight% of the screen. With w 80 and h 80
			// on 1920 by 1080, that is 1536 by 864.
			RelativeLayout.LayoutParams b3 = new RelativeLayout.LayoutParams((int) (SnoopysStreetFairActivity.screenWidth * (activity.pageWidth / 100f)),
					(int) (SnoopysStreetFairActivity.screenHeight * (activity.pageHeight / 100f)));

			activity.fixWebLayout.addView(SnoopysStreetFairActivity.fixWebView, b3);
			// The wrapper's padding puts the web view at pageX%, pageY%, which is 192, 108 in the
			// example.
			activity.fixWebLayout.setPadding((int) (SnoopysStreetFairActivity.screenWidth * (activity.pageX / 100f)),
					(int) (SnoopysStreetFairActivity.screenHeight * (activity.pageY / 100f)), 0, 0);
			RelativeLayout.LayoutParams b2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The wrapper takes b0, the background's offset-plus-size box. In the example that is
			// 1882 by 1058, which holds the padded web view, since 192 + 1536 and 108 + 864 both
			// fit.
			activity.fixLayout.addView(activity.fixWebLayout, b0);

			// The whole form is attached as one full-screen overlay, so clearWebViewForm can
			// remove it in a single step.
			activity.addContentView(activity.fixLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			SnoopysStreetFairActivity.fixWebView.setBackgroundResource(0);
			SnoopysStreetFairActivity.fixWebView.loadUrl(activity.fixPageUrl);
			Log.v("MORIKAWA WV", "JAVA WebView URL = " + activity.fixPageUrl);

			SnoopysStreetFairActivity.fixWebView.setHorizontalScrollBarEnabled(true);
			SnoopysStreetFairActivity.fixWebView.getSettings().setJavaScriptEnabled(true);
			activity.fixLayout.setBackgroundColor(Color.TRANSPARENT);

			SnoopysStreetFairActivity.fixWebView.setVisibility(View.VISIBLE);
			activity.fixCloseImage.setVisibility(View.VISIBLE);
			if (activity.fixHomeImage != null)
				activity.fixHomeImage.setVisibility(View.VISIBLE);
			activity.fixBackImage.setVisibility(View.VISIBLE);

			// Page loads in the form report to InfoWebViewClient, which holds this handler.
			SnoopysStreetFairActivity.fixWebView.setWebViewClient(new InfoWebViewClient(this));
		}
			break;

		case 13111: {
			// Ignored when no form web view exists. Both closing paths call NativeCloseEventForm
			// only after the views are gone.
			if (SnoopysStreetFairActivity.fixWebView != null) {
				boolean stopInfobar = data.getBoolean("force");
				if (stopInfobar) {
					clearWebViewForm();
					SnoopysStreetFairActivity.NativeCloseEventForm();
				} else {
					// close only when the touch lies inside the close button
					if (activity.fixCloseImage != null) {
						Rect scope = new Rect();
						// The close button is positioned by translation, not padding, so its
						// rectangle is just the translated square as drawn.
						activity.fixCloseImage.getGlobalVisibleRect(scope);
						Log.v("ASYNCH MOUSE TASK", " " + data.getInt("x") + ":" + data.getInt("y"));
						Log.v("ASYNCH MOUSE TASK", "rect = " + scope);
						if (scope.top < data.getInt("y") && scope.bottom > data.getInt("y")) {
							if (scope.left < data.getInt("x") && scope.right > data.getInt("x")) {
								clearWebViewForm();
								SnoopysStreetFairActivity.NativeCloseEventForm();
							}
						}
					}
				}
			}
		}
			break;

		case 13112: {
			// A true "force" rebuilds at once. Otherwise a touch strictly inside the home button's
			// rectangle sets the same flag.
			if (SnoopysStreetFairActivity.fixWebView != null) {
				boolean stopInfobar = data.getBoolean("force");
				if (stopInfobar) {
					// RELOAD HOME
				} else {
					if (activity.fixHomeImage != null) {
						Rect scope = new Rect();
						activity.fixHomeImage.getGlobalVisibleRect(scope);
						Log.v("ASYNCH MOUSE TASK", "RELOAD " + data.getInt("x") + ":" + data.getInt("y"));
						Log.v("ASYNCH MOUSE TASK", "RELOAD rect = " + scope);
						if (scope.top < data.getInt("y") && scope.bottom > data.getInt("y")) {
							if (scope.left < data.getInt("x") && scope.right > data.getInt("x")) {
								stopInfobar = true;
							}
						}
					}
				}
				// Both the forced path and a hit on the home button arrive here with the flag set.
				if (stopInfobar) {
					// RELOAD HOME: replace the web view with a fresh one on the start page
					activity.fixWebLayout.removeView(SnoopysStreetFairActivity.fixWebView);
					SnoopysStreetFairActivity.fixWebView = null;
					activity.fixLayout.removeView(activity.fixWebLayout);
					activity.fixWebLayout = null;

					SnoopysStreetFairActivity.fixWebView = new WebView(SnoopysStreetFairActivity.gameView.getContext());
					activity.fixWebLayout = new FrameLayout(SnoopysStreetFairActivity.getContext());
					RelativeLayout.LayoutParams b3 = new RelativeLayout.LayoutParams((int) (SnoopysStreetFairActivity.screenWidth * (activity.pageWidth / 100f)),
							(int) (SnoopysStreetFairActivity.screenHeight * (activity.pageHeight / 100f)));

					activity.fixWebLayout.addView(SnoopysStreetFairActivity.fixWebView, b3);
					activity.fixWebLayout.setPadding((int) (SnoopysStreetFairActivity.screenWidth * (activity.pageX / 100f)),
							(int) (SnoopysStreetFairActivity.screenHeight * (activity.pageY / 100f)), 0, 0);
					RelativeLayout.LayoutParams b2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Unlike 13110, the rebuilt wrapper fills the frame with MATCH_PARENT. It is
					// added last, so it is drawn above the background and buttons.
					activity.fixLayout.addView(activity.fixWebLayout, b2);
					SnoopysStreetFairActivity.fixWebView.setBackgroundResource(0);
					SnoopysStreetFairActivity.fixWebView.loadUrl(activity.fixPageUrl);
					SnoopysStreetFairActivity.fixWebView.setHorizontalScrollBarEnabled(true);
					SnoopysStreetFairActivity.fixWebView.getSettings().setJavaScriptEnabled(true);
					SnoopysStreetFairActivity.fixWebView.setVisibility(View.VISIBLE);

					// The rebuilt view uses PlainWebViewClient rather than the client installed
					// when the form first opened.
					SnoopysStreetFairActivity.fixWebView.setWebViewClient(new PlainWebViewClient(this));
				}
			}
		}
			break;

		// Same launch as 12353 and 12997, with an extra log line.
		case 13200: {
			Log.e("RANK SHOW java", "Run activity mShowRankPage");
			if (SnoopysStreetFairActivity.soundManager != null)
				SnoopysStreetFairActivity.soundManager.setEnabled(false);
			Intent intent = new Intent(SnoopysStreetFairActivity.appContext, WebViewActivity.class);
			activity.startActivity(intent);
		}
			break;

		case 13201: {
			// The nickname alert is skipped entirely once connectionFailed is set.
			if (!SnoopysStreetFairActivity.connectionFailed) {
				Bundle b = paramMessage.getData();
				int id = b.getInt("type");
				activity.ShowNickNameAlertBox(id, b.getString("title"), b.getString("message"), b.getString("button1"), b.getString("button2"));
			}
		}
			break;

		case 13900: {
			// Accepted and ignored, so it does not fall into the default toast.
			;
		}
			break;

		case 13300: {
			activity.asyncQueryInventory();
		}
			break;

		case 13301: {
			// The purchase download runs on its own thread and gets this handler so it can post
			// results back to the UI thread.
			new Thread(new PurchaseDownloadTask(this)).start();
		}
			break;

		case 13302: {
			activity.asyncConsume();
		}
			break;
		case 13600: {
			activity.showEnterMigrationPassword();
		}
			break;

		case 13001: { // MIGRATION
			// Request code 0 identifies this launch when the result comes back to the activity.
			activity.startActivityForResult(new Intent(SnoopysStreetFairActivity.appContext, ReferralCodeActivity.class), 0);
		}
			break;

		case 13002: {
			Bundle b = paramMessage.getData();
			activity.showAlertDialog(b.getString("title"), b.getString("message"));
		}
			break;

		case 13700: {
			Bundle b = paramMessage.getData();

			String value = b.getString("text");

			// The given text replaces the clipboard contents.
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(value);
		}
			break;

		case 13800: {
			final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

			activityManager.getMemoryInfo(memoryInfo);
			final Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });

			// Integer division by 1024 twice turns bytes into whole MB. For example, 5,000,000
			// bytes logs as 4.
			Log.d("MemoryCheck",
					"Native[MB] = " + Debug.getNativeHeapSize() / 1024 / 1024 + "(allocate: " + Debug.getNativeHeapAllocatedSize() / 1024 / 1024 + " free: "
							+ Debug.getNativeHeapFreeSize() / 1024 / 1024 + ")");
			Log.d("MemoryCheck",
					"Dalvik[MB] = " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "(allocate:"
							+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024 + " free:"
							+ (Runtime.getRuntime().freeMemory()) / 1024 / 1024 + ")");
			// getTotalPss reports KB, so one division gives MB. Index 0 is the single pid that was
			// requested.
			Log.d("MemoryCheck", "Process[MB] = " + processMemoryInfo[0].getTotalPss() / 1024);
		}
			break;

		case 14000: {

			Intent email = new Intent();
			email.setAction(Intent.ACTION_SEND);
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			email.putExtra(Intent.EXTRA_SUBJECT, "Flower Bouquet");
			email.putExtra(Intent.EXTRA_TEXT, "あなたもスヌーピーストリートでオリジナルのフラワーブーケを作ってみよう！");

			// The attachment is a file URI to a fixed name in the public Pictures/Screenshots
			// folder.
			File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
			Uri uri = Uri.parse("file://" + picFile.getAbsolutePath() + "/SnoopyStreetFairFlower.png");

			email.putExtra(Intent.EXTRA_STREAM, uri);
			// The message/rfc822 type limits the chooser to apps that handle mail.
			email.setType("message/rfc822");

			// If no app can take the intent, the exception is caught and nothing is shown.
			try {
				activity.startActivity(Intent.createChooser(email, "使用するメーラーを選んでください"));
			} catch (ActivityNotFoundException e) {
			}
		}
			break;

		case 15000: {
			Bundle bundle = paramMessage.getData();

			int scene = bundle.getInt("scene");
			boolean listFlag = bundle.getBoolean("listFlag");
			String[] files = bundle.getStringArray("files");
			// Scene, list flag and file names are passed straight to the activity's download view.
			activity.ShowBijDownloadView(scene, listFlag, files);

			break;
		}

		case 15001: {
			Bundle bundle = paramMessage.getData();

			int result = bundle.getInt("result");
			int scene = bundle.getInt("scene");

			// show the initial warning only once
			if (SnoopysStreetFairActivity.optionsPrefs != null) {
				// The warning is shown only while the stored flag is false. The flag is committed
				// before the alert, so it shows at most once. If optionsPrefs is null, no warning
				// is shown, but the result below is still delivered.
				if (!SnoopysStreetFairActivity.optionsPrefs.getBoolean("init_warning_has_been_showed", false)) {
					SharedPreferences.Editor editor = SnoopysStreetFairActivity.optionsPrefs.edit();
					editor.putBoolean("init_warning_has_been_showed", true);
					editor.commit();
					activity.ShowAlertBox(2, null, null, null, null);
				}
			}
			activity.setDownloadViewResult(result);
			break;
		}

		case 15002: {
			// Hides the single main bar and status, and shows the two-bar detail view with its
			// size and speed labels.
			activity.progressBarMain.setVisibility(View.INVISIBLE);
			activity.statusLabel.setVisibility(View.INVISIBLE);
			activity.progressBarFirst.setVisibility(View.VISIBLE);
			activity.progressBarSecond.setVisibility(View.VISIBLE);
			activity.sizeLabel.setVisibility(View.VISIBLE);
			activity.speedLabel.setVisibility(View.VISIBLE);

			break;
		}

		case 15003: {
			Bundle bundle = paramMessage.getData();

			int index = bundle.getInt("index");
			int num = bundle.getInt("num");
			String mess = bundle.getString("mess");
			// The first bar tracks files: index out of num, with the text given in "mess".
			activity.sizeLabel.setText(mess.toCharArray(), 0, mess.length());
			activity.progressBarFirst.setProgress(index);
			activity.progressBarFirst.setMax(num);

			// The second bar and its label are reset to 0 of 100 for the next file.
			mess = "0/100";
			activity.speedLabel.setText(mess.toCharArray(), 0, mess.length());
			activity.progressBarSecond.setProgress(0);
			activity.progressBarSecond.setMax(100);

			break;
		}

		case 15004: {
			Bundle bundle = paramMessage.getData();
			String fileName = bundle.getString("fileName");
			// The file name is shown in percentLabel.
			activity.percentLabel.setText(fileName.toCharArray(), 0, fileName.length());
			break;
		}

		case 15005: {
			Bundle bundle = paramMessage.getData();
			int progress = bundle.getInt("progress"); // progress
			String percent = bundle.getString("percent");

			// Updates the second bar with the int progress and shows the "percent" string beside
			// it.
			activity.speedLabel.setText(percent.toCharArray(), 0, percent.length());

			activity.progressBarSecond.setProgress(progress);

			break;
		}

		case 15006: {
			Bundle bundle = paramMessage.getData();
			// Title and message go into static fields before showDialog(2), since that call takes
			// only the dialog id.
			SnoopysStreetFairActivity.alertTitle = bundle.getString("title");
			SnoopysStreetFairActivity.alertMessage = bundle.getString("message");
			activity.showDialog(2);
			break;
		}

		}

		// Runs after every case, including unknown codes. Handler's own handleMessage is empty, so
		// this adds no behavior.
		super.handleMessage(paramMessage);
	}
}
