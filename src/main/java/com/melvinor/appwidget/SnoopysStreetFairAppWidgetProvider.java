/*
 * Draws a clock widget bitmap from a sprite sheet, attaches tap and settings actions, rotates
 * headline text supplied by AppWidgetClient, and reschedules itself for the next full second.
 * onReceive sends time changes, the auto-update alarm and reload requests to onUpdate for every
 * bound widget id, and sends taps to handleTap, which launches the chosen target. onUpdate redraws
 * each widget through updateWidget and renderWidget while the screen is on, then syncs the stored
 * installed ids and the per-widget headline states, reports install or uninstall, and sets the
 * next alarm. The sprite sheet, the output bitmap, the memory tier and the headline states are
 * static and shared by every widget and instance; lastReloadRequest belongs to one instance.
 */
package com.melvinor.appwidget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.melvinor.appwidget.atlas.AtlasFrame;
import com.melvinor.snoopyJP.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provider for SnoopysStreetFair App-Widget
 */
public class SnoopysStreetFairAppWidgetProvider extends AppWidgetProvider implements ReloadListener {

	//----------------------------------

	//
	// Constants

	/**
	 * user input : tap widget element
	 */
	public static final String ACTION_APPWIDGET_TAP_CONTENT =
			"com.melvinor.appwidget.action.APPWIDGET_TAP_CONTENT";
	/**
	 * Action set on the headline text tap; onReceive handles it with ACTION_APPWIDGET_TAP_CONTENT
	 * by calling handleTap.
	 */
	public static final String ACTION_APPWIDGET_TAP_TELOP =
			"com.melvinor.appwidget.action.APPWIDGET_TAP_TELOP";

	/**
	 * user input : reload pressed
	 */
	public static final String ACTION_APPWIDGET_RELOAD =
			"com.melvinor.appwidget.action.APPWIDGET_RELOAD";

	/**
	 * periodic update alarm
	 */
	public static final String ACTION_APPWIDGET_AUTO_UPDATE =
			"com.melvinor.appwidget.action.APPWIDGET_AUTO_UPDATE";

	/**
	 * extra field for tap event,
	 */
	public static final String EXTRA_TAP = "com.melvinor.appwidget.action.APPWIDGET_TAP.extra";

	/**
	 * Keys inside the bundle stored under EXTRA_TAP, written by buildBroadcastIntent and read back
	 * by handleTap.
	 */
	public static final String EXTRA_TAP_BEHAVIOUR = "extra.behaviour";
	public static final String EXTRA_TAP_URL = "extra.url";

	//----------------------------------

	//
	// Class members

	private final static Class<SnoopysStreetFairAppWidgetProvider> providerClass =
			SnoopysStreetFairAppWidgetProvider.class;

	private static final Map<String, TimedValue> keyedCache = new HashMap<String, TimedValue>();

	/**
	 * Time in milliseconds of the last [PREFS] log line, so renderWidget logs settings at most
	 * once every 30 seconds.
	 */
	private static long lastPrefsLog = 0;

	/**
	 * Millisecond time, rounded down to a full second, of the last tick an alarm was scheduled
	 * from; onUpdate schedules no second alarm within the same second.
	 */
	private static long lastAlarmTick = 0;

	/**
	 * headline rotation state per widget id
	 */
	private static final Map<Integer, TimedValue> headlineStates =
			new HashMap<Integer, TimedValue>();

	/**
	 * Preference key for the comma-joined set of bound widget ids; an empty stored set makes
	 * onUpdate treat the run as the first one.
	 */
	private static String installedIdsKey = "InstalledWidgetIds";

	/**
	 * Preference key for the time of the last successful content load, written by onContentChanged
	 * and passed to checkReloadTime in onUpdate.
	 */
	private static String lastReloadKey = "LastReload";

	/**
	 * Filled on first success by resolveConfigureClass from the provider info; stays null after a
	 * failed lookup, so the lookup is tried again on the next call.
	 */
	private static Class configureClass = null;

	//----------------------------------

	//
	// Sprite

	private static final String[] dateDigitFrames = new String[] {
			"ass_wg00_date_num0",
			"ass_wg00_date_num1",
			"ass_wg00_date_num2",
			"ass_wg00_date_num3",
			"ass_wg00_date_num4",
			"ass_wg00_date_num5",
			"ass_wg00_date_num6",
			"ass_wg00_date_num7",
			"ass_wg00_date_num8",
			"ass_wg00_date_num9",
	};

	/**
	 * Indexed 0 for Sunday through 6 for Saturday, matching the mapping from Calendar.DAY_OF_WEEK
	 * in renderWidget.
	 */
	private static final String[] dayFrames = new String[] {
			"ass_wg00_date_Sun",
			"ass_wg00_date_Mon",
			"ass_wg00_date_Tue",
			"ass_wg00_date_Wed",
			"ass_wg00_date_Thu",
			"ass_wg00_date_Fri",
			"ass_wg00_date_Sat",
	};

	/**
	 * Indexed by digit value; drawNumber picks the frame as src[digit].
	 */
	private static final String[] timeDigitFrames = new String[] {
			"ass_wg00_time_num0",
			"ass_wg00_time_num1",
			"ass_wg00_time_num2",
			"ass_wg00_time_num3",
			"ass_wg00_time_num4",
			"ass_wg00_time_num5",
			"ass_wg00_time_num6",
			"ass_wg00_time_num7",
			"ass_wg00_time_num8",
			"ass_wg00_time_num9",
	};

	/**
	 * 0 means not yet detected; the first call to detectMemoryTier sets it to 1 or 2 and it is
	 * then kept.
	 */
	private static int memoryTier = 0;

	/**
	 * 1 when more than 512MB are available, otherwise 2 (used as down-sampling factor)
	 */
	private static int detectMemoryTier(Context context) {
		synchronized (context) {
			if (memoryTier == 0) {
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				am.getMemoryInfo(memInfo);

				logInfo("SYSTEM MEMORY :: " + memInfo.availMem + "    " + (memInfo.availMem >> 20) + "MB");

				// Shifting by 20 turns bytes into whole megabytes: 600,000,000 bytes gives 572 MB
				// and tier 1, 500,000,000 gives 476 MB and tier 2; exactly 512 MB also gives tier
				// 2 because the test is strictly greater.
				if ((memInfo.availMem >> 20) > 512) {
					memoryTier = 1;
				} else {
					memoryTier = 2;
				}
			}
		}
		return memoryTier;
	}

	private static BitmapWrapper spriteSheet = null;

	/**
	 * Decodes the sprite sheet once and caches it in the static field; on tier 2 the sample size
	 * halves each dimension, which is why renderWidget scales every coordinate by 1/tier.
	 */
	private static BitmapWrapper getSpriteSheet(Context context) {
		synchronized (context) {
			if (spriteSheet == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				int tier = detectMemoryTier(context);
				// Tier 1 decodes the sheet at its stored pixel size; tier 2 allows density scaling
				// and sets the sample size to the tier.
				if (tier <= 1) {
					options.inScaled = false;
				} else {
					options.inScaled = true;
					options.inSampleSize = tier;
					options.inDither = true;
				}
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.appwidget_images, options);
				// If decoding returns null this call throws before the wrapper is stored, so
				// spriteSheet stays null and the next call tries again.
				logInfo("makeBitmap :: 1-1 :: " + bmp.getWidth() + " x " + bmp.getHeight());
				spriteSheet = new BitmapWrapper(bmp);
			}
		}
		return spriteSheet;
	}

	//----------------------------------
	// draw methods

	private static Point drawNumber(
			Canvas canvas, String[] src, int value, int count, boolean leadingZero, Point dst,
			float xScale, float yScale, Paint paint)
	{
		// get digits
		ArrayList<Integer> digits = new ArrayList<Integer>(count);
		// Collects digits least significant first: 2024 with count 4 gives bases 1, 10, 100, 1000
		// and digits 4, 2, 0, 2. Digits above count are lost, so 123 with count 2 yields 3, 2 and
		// is drawn as 23.
		for ( int n = 0; n < count; ++n ) {
			int base = 1;
			for ( int b = 0; b < n; ++b ) base *= 10;
			digits.add( new Integer(value / base % 10) );
		}
		// draw digits
		boolean leadZero = true;
		// Walks the list backwards so the most significant digit is drawn first, moving dst.x
		// right by each frame's unscaled width even when a zero is hidden, so hidden zeros still
		// take up space.
		for ( int i = digits.size() - 1; i >= 0; --i )
		{
			int digit = digits.get( i ).intValue();
			assert( digit >= 0 && digit < src.length );
			// With leadingZero set every digit is drawn, so 7 with count 2 shows 07. Without it,
			// zeros before the first nonzero digit stay hidden and the flag stays false after
			// that; a value of 0 then draws nothing.
			if ( leadingZero ) {
				leadZero = false;
			}
			else if ( leadZero && digit == 0 ) {
				leadZero = true;
			}
			else {
				leadZero = false;
			}
			String frame = src[ digit ];
			if ( ! leadZero ) {
				// Uses the static spriteSheet field, so getSpriteSheet must have run first, as
				// renderWidget does; dst is changed in place and also returned, so callers
				// reassign it.
				spriteSheet.drawFrame( canvas, frame, dst.x, dst.y, xScale, yScale, paint );
			}
			dst.x += spriteSheet.getFrameWidth( frame );
		}

		return dst;
	}

	//----------------------------------

	//
	// Variables

	private long lastReloadRequest = 0;

    /**
     * One output bitmap shared by every widget and render, recreated only when the requested size
     * changes, so each render draws over the previous pixels.
     */
    private static Bitmap canvasBitmap = null;

	//----------------------------------

	//
	// Logging

	private static void logDebug(final String message) {
	}

	/**
	 * Any Throwable from Log.i is swallowed so logging can never break an update.
	 */
	private static void logInfo(final String message) {
		try {
			Log.i("SnoopysStreetFairAppWidgetProvider", message);
		} catch (Throwable t) {}
	}

	private static void traceHeadline(int indent, String message, int timeout) {
	}

	private static void resetState(Context context) {
	}

	private static void releaseContext(Context context) {
	}

	//----------------------------------

	//
	// Bitmap Repository

	/**
	 * GENERATE first visual
	 */
	private static Bitmap obtainBitmap(Context context, int width, int height) {
		// The bitmap is erased only when created; reused bitmaps keep old pixels, so renderWidget
		// clears it again each time. ARGB_4444 stores two bytes per pixel.
		synchronized (context) {
	        if (canvasBitmap == null || (canvasBitmap.getWidth() != width || canvasBitmap.getHeight() != height)) {
		        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
	            canvasBitmap.eraseColor(Color.TRANSPARENT);
	            logInfo("makeBitmap :: 1-2 :: " + canvasBitmap.getWidth() + " x " + canvasBitmap.getHeight());
	        }
        }
		return canvasBitmap;
	}

	//----------------------------------
	// Widget Behaviour

	/**
	 * Maps a stored value to a tap behaviour, falling back to none.
	 */
	private WbBehaviour behaviourFor(final int value) {
		// Maps by ordinal into WbBehaviour's declaration order; out-of-range values such as -1 or
		// values.length fall back to CRAM_WB_None.
		final WbBehaviour[] values = WbBehaviour.values();
		WbBehaviour result = WbBehaviour.CRAM_WB_None;
		if (value >= 0 && value < values.length) {
			result = values[value];
		}
		return result;
	}

	/**
	 * Joins ids with commas, for example {3, 7} gives "3,7" and an empty array gives an empty
	 * string.
	 */
	private static String idsToString(int[] ids) {
		List<Integer> values = new ArrayList<Integer>(ids.length);
	    for (int n = 0; n < ids.length; ++n) {
	        values.add(Integer.valueOf(ids[n]));
	    }
		return TextUtils.join(",", values);
	}

	//----------------------------------

	//
	// TOUCH

	private PendingIntent buildTapPendingIntent(Context context, int[] appWidgetIds, String action, int behaviour, String url) {

		// Taps are wrapped as broadcasts back to this provider, so they arrive in onReceive and
		// handleTap; makeInvokeIntent builds the actual launch only after the tap.
		return this.buildBroadcastIntent( context, appWidgetIds, action, behaviour, url );
	}

	/**
	 * CRAM_WB_None returns null with nothing to launch; Telop opens the url with ACTION_VIEW;
	 * SS_Run starts the app's activity by class name with FLAG_ACTIVITY_NEW_TASK, needed when
	 * starting from a receiver. A missing class or bad url is caught and yields null.
	 */
	private PendingIntent makeInvokeIntent(
			Context context, int[] appWidgetIds, String action, int behaviour, String url)
	{
		PendingIntent result = null;
		try {
			Intent intent = null;
            WbBehaviour modeValue = this.behaviourFor( behaviour );
            switch ( modeValue )
            {
            case CRAM_WB_None:
                return result;
            case CRAM_WB_Telop:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                break;
            case CRAM_WB_SS_Run:
    			intent = new Intent( context, Class.forName( "com.melvinor.snoopyJP.SnoopysStreetFairActivity" ) );
    			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                break;
            }
            // Enum constants not listed in the switch leave intent null, and an empty Intent is
            // used in its place.
            if ( intent == null ) intent = new Intent();
			result = PendingIntent.getActivity( context, 0, intent, 0 );
		} catch (Exception e) {
			Log.w("MAKE INVOKE INTENT FAILED: " + behaviour, e);
		}

		return result;
	}

	/**
	 * The request code is the first widget id, so each widget gets its own PendingIntent, and the
	 * two tap actions differ by action. CANCEL_CURRENT replaces stored extras with the new ones;
	 * ONE_SHOT makes it usable once, and updateWidget attaches a fresh one on every update. The id
	 * array must not be empty.
	 */
	private PendingIntent buildBroadcastIntent(
			Context context, int[] appWidgetIds, String action, int behaviour, String url)
	{
		Intent intent = new Intent(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		Bundle extras = new Bundle();
        extras.putInt( EXTRA_TAP_BEHAVIOUR, behaviour);
        extras.putString( EXTRA_TAP_URL, url);
		intent.putExtra(EXTRA_TAP, extras);

		int mode = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT;

		return PendingIntent.getBroadcast(context, appWidgetIds[0], intent, mode);
	}

	/**
	 * @return true if the tap was handled
	 */
	private boolean handleTap(Context context, String action, Intent intent)
	{
	    // A missing bundle or any parsing error resets to no ids, an empty url and CRAM_WB_None.
	    // The result is true for a None tap and for a launch that was sent, and false when no
	    // intent could be built or it was cancelled.
	    boolean result = false;

	    // parse data
	    int[] appWidgetIds = new int[0];
	    int behaviour = WbBehaviour.CRAM_WB_None.ordinal();
	    String url = "";
		try {
		    appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            Bundle extra = intent.getBundleExtra(EXTRA_TAP);
            logInfo("DO TAP :: TAP :: " + extra.toString());
            behaviour = extra.getInt(EXTRA_TAP_BEHAVIOUR);
            url = extra.getString(EXTRA_TAP_URL);
		} catch (Exception e) {
			appWidgetIds = new int[0];
			url = "";
			Log.w("DO TAP FAILED: " + idsToString(appWidgetIds), e);
			behaviour = WbBehaviour.CRAM_WB_None.ordinal();
		}
		logInfo("DO TAP :: [" + idsToString(appWidgetIds) + "]  behaviour:[" + behaviour + "] url:[" + url + "]");

		// perform behaviour
		WbBehaviour behaviourValue = this.behaviourFor( behaviour );
		// A tap set to do nothing counts as handled and launches nothing.
		if ( behaviourValue == WbBehaviour.CRAM_WB_None ) {
            result = true;
		}
		else {
			PendingIntent invoke = this.makeInvokeIntent( context, appWidgetIds, action, behaviour, url );
			if ( invoke != null ) {
				try {
					// The launch is sent before reporting to AppWidgetClient, so a
					// CanceledException skips the report and leaves the result false.
					invoke.send();
					// <<CRAM SEND WB tap>>
					AppWidgetClient client = AppWidgetClient.getInstance( context );
					client.sendWbBehaviour( behaviourValue,  url );
					result = true;
				} catch (PendingIntent.CanceledException e) {}
			}
		}

		return result;
	}

	/**
	 * Asks the manager for every id bound to this provider class; on failure returns an empty
	 * array, which onUpdate then reads as no widgets installed.
	 */
	private static int[] getAllWidgetIds(Context context, AppWidgetManager manager) {
		int[] appWidgetIds = new int[0];
	    try {
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, providerClass));
        } catch (Exception e) {
            Log.w("All Widget IDs get failed.", e);
        }
	    logDebug("ALL WIDGETS : " + idsToString(appWidgetIds));
	    return appWidgetIds;
	}

	/**
	 * Reads the configure component from the given widget's provider info and loads its class; a
	 * missing info or component throws inside the try and leaves configureClass null.
	 */
	private Class resolveConfigureClass(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		synchronized ( this ) {
			try {
				if (configureClass == null) {
					AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
					String name = info.configure.getClassName();
					configureClass = Class.forName(name);
				}
			} catch (Exception e) {}
		}
		return configureClass;
	}

	//----------------------------------

	//
	// Methods

	/**
	 * Rebuilds the views of one widget.
	 */
	void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		logDebug("updateAppWidget :: 1 :: " + appWidgetId);

		// Build the widget update for today
		SharedPreferences data = prefs( context );
		final Resources resources = context.getResources();

		// The RemoteViews is built fresh and sent once at the end; each section below has its own
		// try, so one failing section still leaves the others applied.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);

		logDebug("updateAppWidget :: 2 :: " + appWidgetId);

		// SETUP CONTENT
		try {
			Bitmap bmp = this.renderWidget( context, appWidgetManager, appWidgetId );
			updateViews.setImageViewBitmap(R.id.content, bmp);

			// The tap behaviour is stored as a string preference; a missing or unparsable value
			// stays 0 and maps through behaviourFor to WbBehaviour ordinal 0.
			int behaviour = 0;
			try {
				String key = resources.getText(R.string.awc_key_tap_behaviour).toString();
				behaviour = Integer.parseInt( data.getString( key, "0" ) );
			} catch (Exception e) {}
			PendingIntent pending = this.buildTapPendingIntent( context, new int[] { appWidgetId }, ACTION_APPWIDGET_TAP_CONTENT, behaviour, "" );
			if ( pending != null ) {
				updateViews.setOnClickPendingIntent( R.id.content, pending );
			}
		} catch (Exception e) {
			Log.w("SnoopysStreetFairAppWidgetProvider", "CONTENT FAILED");
		}

		logDebug("updateAppWidget :: 3 :: " + appWidgetId);

		// SETUP RELOAD
		try {
			// The reload button is always hidden; this block only drives the client's loading
			// state: no pending request stops loading, loading for more than 30 seconds since the
			// request stops it, and a pending request while idle starts it. For a request at t
			// still loading at t + 31 s, stopLoading is called.
			updateViews.setViewVisibility( R.id.reload_button, View.INVISIBLE );
			AppWidgetClient client = AppWidgetClient.getInstance( context );
			boolean loading = client.isLoading();
			if ( this.lastReloadRequest == 0 ) {
				client.stopLoading();
			}
			else if ( loading ) {
				long now = System.currentTimeMillis();
				if ( now - this.lastReloadRequest > 30*1000 ) {
					client.stopLoading();
				}
			}
			else {
				client.startLoading();
			}
			client.isLoading();
		} catch (Exception e) {
			Log.w("SnoopysStreetFairAppWidgetProvider", "RELOAD BUTTON FAILED");
		}

		logDebug("updateAppWidget :: 4 :: " + appWidgetId);

		// SETUP SETTING
		try {
			Class clazz = resolveConfigureClass( context, appWidgetManager, appWidgetId );
			Intent intent = new Intent( context, clazz );
			intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
			// Using the widget id as request code keeps one settings PendingIntent per widget,
			// each carrying its own EXTRA_APPWIDGET_ID.
			PendingIntent pending = PendingIntent.getActivity( context, appWidgetId, intent, 0 );
			updateViews.setOnClickPendingIntent( R.id.setting_button, pending );
		} catch (Exception e) {
			Log.w("SnoopysStreetFairAppWidgetProvider", "SETTING BUTTON FAILED", e);
		}

		// SETUP HEADLINE
		try {
			// Locks the same monitor that onUpdate uses when pruning states for removed widgets.
			synchronized ( SnoopysStreetFairAppWidgetProvider.headlineStates ) {
				TimedValue state = SnoopysStreetFairAppWidgetProvider.headlineStates.get( Integer.valueOf( appWidgetId ) );
				// A widget with no state starts at index 0 with time 0, so its first headline is
				// fetched at once.
				if ( state == null ) {
					state = new TimedValue();
					state.value = 0;
					state.time = 0;
				}
				final long now = System.currentTimeMillis();
				// Rotates only after the current headline's time has passed; otherwise no headline
				// setters are added to this update.
				final boolean update = ( now > state.time );

				traceHeadline( 3, "[HEAD LINE] " + appWidgetId + " :: index:[" + state.value + "]  update:[" + update + "]", 5000 );

				int visibility = View.INVISIBLE;
				if ( update )
                {
					Map<String, String> values = new HashMap<String, String>();
					AppWidgetClient client = AppWidgetClient.getInstance( context );
					// fillData fills values for the current index and returns the next index, or a
					// negative number on failure.
					int nextIndex = client.fillData( state.value, values );
					logInfo("[TELOP] " + state.value + " => " + nextIndex + "  values:[" + values + "]" );
					if ( nextIndex >= 0 ) {
						String html = values.get( "html" );
						String text = values.get( "text" );
						String colorString = values.get( "text_color" );
						String url = values.get( "url" );
						logDebug("[TELOP] " + state.value + " => " + nextIndex + "   text:[" + text + "]  url:[" + url + "]");
						// Display time in milliseconds, 5000 when the value is missing or not a
						// number; a duration of 8000 at now = 1,000,000 sets the next rotation to
						// 1,008,000.
						long duration = 5000;
						try {
							duration = Long.parseLong( values.get( "duration" ) );
						} catch (Exception e) {}
						Spanned content = null;
						// HTML content wins over plain text; text is used only when html is empty.
						if ( ! "".equals( html ) ) {
							content = Html.fromHtml( html );
						}
						if ( content != null || ! "".equals( text ) ) {
							CharSequence telopText = content;
							if ( telopText == null ) {
								telopText = text;
							}
							updateViews.setTextViewText( R.id.info_telop, telopText );
							// Mid gray is kept when text_color is empty or Color.parseColor
							// rejects it.
							int color = Color.rgb( 127, 127, 127 );
							if ( ! "".equals( colorString ) ) {
								try {
									color = Color.parseColor( colorString );
								} catch (Exception e) {}
							}
							updateViews.setTextColor( R.id.info_telop, color );
							visibility = View.VISIBLE;

							// SETUP TAP
							if ( ! "".equals( url ) ) {
								try {
									logInfo("[TELOP] jump to :: " + url);
									int behaviour = WbBehaviour.CRAM_WB_Telop.ordinal();
									PendingIntent pending = this.buildTapPendingIntent( context, new int[] { appWidgetId }, ACTION_APPWIDGET_TAP_TELOP, behaviour, url );
									if ( pending != null ) {
										updateViews.setOnClickPendingIntent( R.id.info_telop, pending );
									}
								} catch (Exception e) {}
							}
						} else {
							visibility = View.INVISIBLE;
						}
						state.value = nextIndex;
						state.time = now + duration;
					}
					else {
						// On failure the state resets to index 0 and time 0 so the next update
						// retries at once; a reload is requested only if the last request is over
						// 10 seconds old, and the reload block then calls startLoading.
						final boolean reload = ( now - this.lastReloadRequest > 10*1000 );
						logInfo("[TELOP] " + state.value + "   FAILED  :: reload:[" + reload + "]" );
						if ( reload ) {
							this.lastReloadRequest = now;
						}
						state.value = 0;
						state.time = 0;
						visibility = View.INVISIBLE;
					}
					headlineStates.put( appWidgetId, state );
				}
				// Visibility is only set when a rotation happened, matching the skipped setters
				// above.
				if ( update ) {
					updateViews.setViewVisibility( R.id.news_headline, visibility );
				}
			}
		} catch (Exception e) {
			Log.w("SnoopysStreetFairAppWidgetProvider", "NEWS HEADLINE FAILED", e);
			try {
				updateViews.setViewVisibility( R.id.news_headline, View.INVISIBLE );
			} catch (Exception e2) {}
		}
		// done
		logDebug("updateAppWidget :: 5 :: " + appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		logDebug("updateAppWidget :: 6 :: " + appWidgetId);
	}

	//----------------------------------

	//
	// Persistence

	private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously; any failure is ignored and the old value remains.
	 */
	private void saveReloadTime(Context context, long value) {
		try {
            SharedPreferences.Editor editor = prefs( context ).edit();
            editor.putLong(lastReloadKey, value);
            editor.commit();
        } catch (Exception e) {}
    }

    private long loadReloadTime(Context context) {
        long result = 0;
        try {
            SharedPreferences data = prefs( context );
            result = data.getLong(lastReloadKey, 0);
        } catch (Exception e) {}
        return result;
    }

	private void saveInstalledIds(Context context, Set<Integer> ids) {
	    try {
	        SharedPreferences.Editor editor = prefs( context ).edit();
	        // The order of ids in the joined string follows the set and does not matter, since
	        // loading rebuilds a set.
	        editor.putString(installedIdsKey, TextUtils.join(",", ids));
	        editor.commit();
        } catch (Exception e) {}
	}

	/**
	 * An empty stored string yields an empty set; non-numeric entries are skipped and duplicate
	 * ids collapse into one.
	 */
	private Set<Integer> loadInstalledIds(Context context) {
	    Set<Integer> result = new HashSet<Integer>();
	    try {
	        SharedPreferences data = prefs( context );
	        String saved = data.getString(installedIdsKey, "");
	        String[] idStrings = TextUtils.split(saved, ",");
	        for (int n = 0; n < idStrings.length; ++n) {
	            try {
        	        Integer i = Integer.valueOf(idStrings[n]);
        	        if (result.contains(i) == false) {
        	            result.add(i);
        	        }
	            } catch (NumberFormatException e) {}
	        }
	    } catch (Exception e) {}
	    return result;
	}

	//----------------------------------

	//
	// OVERRIDES

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		logDebug("onUpdate :: 1 :: " + idsToString( appWidgetIds ) );

		// The superclass call comes first; this class's own drawing and bookkeeping follow.
		super.onUpdate( context, appWidgetManager, appWidgetIds );

		resetState( context );

		final AppWidgetClient client = AppWidgetClient.getInstance( context );

		// set progress callback
		client.addListener( Integer.valueOf( 0 ), this );

		// auto reload setting
		long lastReload = this.loadReloadTime( context );
		// When the client says the last load is too old, a reload request is marked, which
		// updateWidget turns into startLoading.
		if ( client.checkReloadTime( lastReload ) ) {		// reload was required
			this.lastReloadRequest = System.currentTimeMillis();
		}

	    Set<Integer> installedIds = this.loadInstalledIds(context);
	    boolean firstRun = installedIds.isEmpty();

		PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
		final int length = appWidgetIds.length;
	    logDebug("onUpdate :: 2 :: screen:[" + pm.isScreenOn() + "]  #:[" + length + "]");
		// Widgets are redrawn only while the screen is on; the id bookkeeping and alarm below
		// still run when it is off.
		if ( pm.isScreenOn() && length > 0 ) {
			for (int index = 0; index < length; ++index) {
				final int appWidgetId = appWidgetIds[ index ];
				logDebug("onUpdate :: 2-1 :: " + appWidgetId);
				this.updateWidget( context, appWidgetManager, appWidgetId );
			}
		}
		logDebug("onUpdate :: 3 :: ");

		// update installedIds
        // synchronize headlineStates with installedIds
        try {
            // The installed set is rebuilt from every id bound to the provider, not from the ids
            // passed in, so it reflects all widgets.
            int[] allAppWidgetIds = getAllWidgetIds( context, appWidgetManager );
            
            // installedIds
            installedIds.clear();
            for (int n = 0; n < allAppWidgetIds.length; ++n) {
                installedIds.add(allAppWidgetIds[n]);
            }
            
            // headlineStates
            synchronized (headlineStates) {
                // Keeps headline states only for ids still bound, dropping those of removed
                // widgets.
                Map<Integer, TimedValue> states = new HashMap<Integer, TimedValue>();
                for (int n = 0; n < allAppWidgetIds.length; ++n) {
                    int id = allAppWidgetIds[n];
                    TimedValue oldValue = headlineStates.get(id);
                    if (oldValue != null) {
                        states.put(id, oldValue);
                    }
                }
                headlineStates.clear();
                headlineStates.putAll( states );
            }
            
        } catch (Exception e) {}

        // install / uninstall CRAM notification
        if (firstRun) {
            if (installedIds.isEmpty() == false) {
                // <<CRAM SEND WU install>>
                logInfo("CRAM :: INSTALLED");
                AppWidgetClient.getInstance( context ).sendWuBehaviour( WuBehaviour.CRAM_WU_Install );
            }
        } else {
            if (installedIds.isEmpty()) {
                // <<CRAM SEND WU uninstall>>
                logInfo("CRAM :: UNINSTALLED");
                AppWidgetClient.getInstance( context ).sendWuBehaviour( WuBehaviour.CRAM_WU_Uninstall );
            }
        }
        saveInstalledIds(context, installedIds);

		// schedule the next update on the next full second
		logDebug("onUpdate :: 4 ");
		// At now = 12,345,678 the tick is 12,345,000 and the alarm fires at 12,346,000; that
		// broadcast comes back as ACTION_APPWIDGET_AUTO_UPDATE and calls onUpdate again, which
		// keeps the chain going. With no ids no alarm is set. onReceive ignores the ids extra and
		// queries all ids itself.
		if ( appWidgetIds.length > 0 ) {
	        long now = System.currentTimeMillis();
	        long tick = (now - now % 1000);
	        if ( SnoopysStreetFairAppWidgetProvider.lastAlarmTick != tick )
	        {
	            SnoopysStreetFairAppWidgetProvider.lastAlarmTick = tick;
	
	            // create next Alarm
	            tick += 1000;
	            logDebug("onUpdate :: 4-2 :: next[" + tick + "]");
	            Intent intent = new Intent(context, providerClass);
	            intent.setAction( ACTION_APPWIDGET_AUTO_UPDATE );
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				logDebug("onUpdate :: 4-3");
				PendingIntent p = PendingIntent.getBroadcast( context, 0, intent, 0 );
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
				alarmMgr.set( AlarmManager.RTC, tick, p );
				logDebug("onUpdate :: 4-4");
	        }
		}

		releaseContext( context );
		logDebug("onUpdate :: 5 ");
	}

    private Bitmap renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        logDebug("makeBitmap :: 0 :: " );

        // get resources
        final BitmapWrapper spriteSheet = getSpriteSheet( context );
        logDebug( "makeBitmap :: 1-1 :: " );
        // The background frame's size sets the size of the whole bitmap; all positions below are
        // in these unscaled sheet units.
        AtlasFrame frame = spriteSheet.getFrame( "tsback" );
        assert( frame != null );

        final int widthValue = frame.fullRect.width();
        final int heightValue = frame.fullRect.height();
        logDebug( "makeBitmap :: 1-2 :: " + widthValue + " x " + heightValue );
        
        // scale coordinates
        float xScale;
        float yScale;
        int tier = detectMemoryTier( context );
        // Tier 2 halves both scales, so for example an 800 by 300 background gives a 400 by 150
        // bitmap, matching the half-size sprite sheet.
        if ( tier <= 1 ) {
            xScale = 1.0f;
            yScale = 1.0f;
        } else {
            xScale = 1.0f / tier;
            yScale = xScale;
        }
        logDebug( "makeBitmap :: 1-3 :: xScale=" + xScale + "  yScale=" + yScale );
        final int actualWidthValue = (int)( widthValue * xScale );
        final int actualHeightValue = (int)( heightValue * yScale );
        logDebug( "makeBitmap :: 1-4 :: " + actualWidthValue + " x " + actualHeightValue );

        // create bitmap
        final Bitmap canvasBitmap = obtainBitmap( context, actualWidthValue, actualHeightValue );
        logDebug( "makeBitmap :: 2 :: " );

        // create canvas
        final Canvas canvas = new Canvas( canvasBitmap );
        logDebug( "makeBitmap :: 3 :: " );
        final Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setARGB( 255, 255, 255, 255 );
        logDebug( "makeBitmap :: 3-1 :: " );

        // clear background
        Paint clearPaint = new Paint();
        // CLEAR erases pixels left from the previous render, since the bitmap is reused.
        clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
        canvas.drawRect( new Rect( 0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight() ), clearPaint );
        logDebug( "makeBitmap :: 4 :: " );

        logDebug( "makeBitmap :: 5 :: " );
        Point screenPoint = new Point();

        // get data
        Calendar calendar = Calendar.getInstance();
        SharedPreferences data = prefs( context );
        final Resources resources = context.getResources();
        // Defaults are the 24-hour format and theme 0 when a preference is missing or cannot be
        // read.
        boolean hourOption = true;
        try {
            String key = resources.getText(R.string.awc_key_24h_format).toString();
            hourOption = data.getBoolean( key, true );
        } catch (Exception e) {}
        int theme = 0;
        try {
            String key = resources.getText(R.string.awc_key_theme).toString();
            theme = Integer.parseInt( data.getString( key, "0" ) );
        } catch (Exception e) {}

        // draw background
        screenPoint.x = 0;
        screenPoint.y = 0;
        spriteSheet.drawFrame( canvas, "tsback", screenPoint.x, screenPoint.y, xScale, yScale, paint );

        // draw base
        String baseFrame = "";
        // Any theme other than 1 falls to the default case and uses theme 0's frame.
        switch ( theme ) {
            default:
            case 0:
                baseFrame = "ass_wg00_frame";
                break;
            case 1:
                baseFrame = "ass_wg01_frame";
                break;
        }
        int baseWidth = spriteSheet.getFrameWidth( baseFrame );
        int baseHeight = spriteSheet.getFrameHeight( baseFrame );
        // Centers the base frame inside the background; the later elements are placed by offsets
        // from this corner.
        screenPoint.x = (widthValue - baseWidth) / 2;
        screenPoint.y = (heightValue - baseHeight) / 2;
        Point basePoint = new Point( screenPoint );
        logDebug("makebitmap : BASE :: (" + basePoint.x + "," + basePoint.y + ")-(" + baseWidth + "," + baseHeight + ")");
        spriteSheet.drawFrame( canvas, baseFrame, screenPoint.x, screenPoint.y, xScale, yScale, paint );

        // draw woodstock
        String woodstockFrame = "";
        Point woodstockPoint = new Point( basePoint );
        switch ( theme ) {
            default:
            case 0:
                woodstockFrame = "ass_wg00_woodstock";
                // Each theme places its character at its own offset from the base corner.
                woodstockPoint.x += 90;
                woodstockPoint.y += 30;
                break;
            case 1:
                woodstockFrame = "ass_wg01_woodstock";
                woodstockPoint.x += 150;
                woodstockPoint.y += 0;
                break;
        }
        spriteSheet.drawFrame( canvas, woodstockFrame, woodstockPoint.x, woodstockPoint.y, xScale, yScale, paint );

        // draw date
        Point datePoint = new Point( basePoint );
        datePoint.x += 360;
        datePoint.y += 90;
        int year = calendar.get( Calendar.YEAR );
        // Year, month and day are each drawn with leading zeros, separated by slash frames;
        // Calendar.MONTH counts from 0, so an index of 2 becomes month 3 and is drawn 03.
        datePoint = drawNumber( canvas, dateDigitFrames, year, 4, true, datePoint , xScale, yScale, paint );
        spriteSheet.drawFrame( canvas, "ass_wg00_date_slash", datePoint.x, datePoint.y, xScale, yScale, paint );
        datePoint.x += spriteSheet.getFrameWidth( "ass_wg00_date_slash" );
        int month = calendar.get( Calendar.MONTH ) + 1;
        datePoint = drawNumber( canvas, dateDigitFrames, month, 2, true, datePoint , xScale, yScale, paint );
        spriteSheet.drawFrame( canvas, "ass_wg00_date_slash", datePoint.x, datePoint.y, xScale, yScale, paint );
        datePoint.x += spriteSheet.getFrameWidth( "ass_wg00_date_slash" );
        int day = calendar.get( Calendar.DATE );
        datePoint = drawNumber( canvas, dateDigitFrames, day, 2, true, datePoint , xScale, yScale, paint );

        // draw day
        int dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
        int dayIndex = 0;
        // Maps Calendar's 1 to 7, Sunday first, onto array indices 0 to 6.
        switch ( dayOfWeek ) {
            case Calendar.SUNDAY:
                dayIndex = 0;
                break;
            case Calendar.MONDAY:
                dayIndex = 1;
                break;
            case Calendar.TUESDAY:
                dayIndex = 2;
                break;
            case Calendar.WEDNESDAY:
                dayIndex = 3;
                break;
            case Calendar.THURSDAY:
                dayIndex = 4;
                break;
            case Calendar.FRIDAY:
                dayIndex = 5;
                break;
            case Calendar.SATURDAY:
                dayIndex = 6;
                break;
        }
        assert( dayIndex >= 0 && dayIndex < dayFrames.length );
        String dayFrame = dayFrames[ dayIndex ];
        Point dayPoint = new Point( basePoint );
        dayPoint.x += 672;
        dayPoint.y += 90;
        spriteSheet.drawFrame( canvas, dayFrame, dayPoint.x, dayPoint.y, xScale, yScale, paint );

        // draw am/pm icon - 12h format only
        if ( ! hourOption ) {
            // The AM or PM icon appears only in 12-hour mode.
            String amPmFrame = calendar.get( Calendar.AM_PM ) == Calendar.AM ? "ass_wg00_time_icon_am" : "ass_wg00_time_icon_pm";
            Point amPmPoint = new Point( basePoint );
            amPmPoint.x += 270;
            amPmPoint.y += 180;
            spriteSheet.drawFrame( canvas, amPmFrame, amPmPoint.x, amPmPoint.y, xScale, yScale, paint );
        }
        
        // draw time
        Point timePoint = new Point( basePoint );
        timePoint.x += 360;
        timePoint.y += 180;
        // Calendar.HOUR runs 0 to 11, so noon and midnight show 00 in 12-hour mode.
        int hour = hourOption ? calendar.get( Calendar.HOUR_OF_DAY ) : calendar.get( Calendar.HOUR );
        timePoint = drawNumber( canvas, timeDigitFrames, hour, 2, true, timePoint , xScale, yScale, paint );
        spriteSheet.drawFrame( canvas, "ass_wg00_time_colon", timePoint.x, timePoint.y, xScale, yScale, paint );
        timePoint.x += spriteSheet.getFrameWidth( "ass_wg00_time_colon" );
        int minute = calendar.get( Calendar.MINUTE );
        timePoint = drawNumber( canvas, timeDigitFrames, minute, 2, true, timePoint, xScale, yScale, paint );

        logDebug( "makeBitmap :: 6 :: " );

        long now = System.currentTimeMillis();
        // Logs the current settings at most once every 30 seconds.
        if ( now - lastPrefsLog > 30000 ) {
            StringBuilder sb = new StringBuilder();
            sb.append( "[PREFS]" );
            sb.append( " " + now );
            sb.append( "  " + "hour24=" + hourOption );
            sb.append( "  " + "theme=" + theme );
            logInfo( sb.toString() );

            lastPrefsLog = now;
        }

        return canvasBitmap;
    }

	//----------------------------------

	//
	// Actions

	@Override
	public void onReceive(Context context, Intent intent) {

		logDebug( "onReceive :: intent=" + intent );

		AppWidgetManager manager = AppWidgetManager.getInstance( context );
		String action = intent.getAction();
		boolean dispatch = false;
		// Clock changes and the per-second alarm trigger a redraw of every widget.
		if ( Intent.ACTION_TIMEZONE_CHANGED.equals( action ) ||
			 Intent.ACTION_TIME_CHANGED.equals( action ) ||
			 SnoopysStreetFairAppWidgetProvider.ACTION_APPWIDGET_AUTO_UPDATE.equals( action ) )
		{
			dispatch = true;
		} else if ( ACTION_APPWIDGET_RELOAD.equals( action ) ) {
			logInfo( "onReceive :: APPWIDGET_RELOAD :: " + this.lastReloadRequest );
			// A reload broadcast toggles the pending request: it sets the request time when none
			// is pending and clears it otherwise, and both cases redraw.
			if ( this.lastReloadRequest == 0 ) {
				this.lastReloadRequest = System.currentTimeMillis();
			} else {
				this.lastReloadRequest = 0;
			}
			dispatch = true;
		} else if ( ACTION_APPWIDGET_TAP_CONTENT.equals( action ) ||
                ACTION_APPWIDGET_TAP_TELOP.equals( action ) )
		{
		    logInfo("onReceive :: APPWIDGET_TAP :: " + action);
		    // Taps return right after handleTap, without redrawing.
		    this.handleTap(context, action, intent);
			return;
		}
		if ( dispatch ) {
			// Redraws use every id bound to the provider, not ids carried by the intent.
			int[] appWidgetIds = getAllWidgetIds( context, manager );
			logDebug( "MANUAL UPDATE :: " + idsToString( appWidgetIds ) );
			this.onUpdate( context, manager, appWidgetIds );
		} else {
		    logDebug( "onReceive :: action=" + action );
			// Other actions go to AppWidgetProvider, which dispatches the standard widget
			// broadcasts to callbacks such as onUpdate.
			super.onReceive( context, intent );
		}
	}

    /**
     * Callback from AppWidgetClient; only a successful load stores the current time, which the
     * next onUpdate passes to checkReloadTime.
     */
    @Override
    public void onContentChanged(Context context, boolean result)
    {
        logInfo( "onCommResult: " + result );
        if ( result ) {
            saveReloadTime(context, System.currentTimeMillis());
        }
    }

}
