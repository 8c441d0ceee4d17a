/*
 * Robolectric tests of the widget provider, driven as a launcher would, against a local HttpServer
 * on a free port that records each request URI and answers with the test's status and body,
 * holding each answer back while the answer latch is up. setUp points both the content and
 * behaviour server addresses at it and resets the statics the client and provider keep; tearDown
 * stops it and restores the time zone and device ids. Helpers pick a time zone so the local hour
 * is a chosen one, poll for work done on other threads, deliver the update alarm, click widget
 * views, and rebuild the list of sprite rects the last rendering drew so it can be compared with
 * the expected clock.
 */
package com.melvinor.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinor.appwidget.atlas.SpriteAtlas;
import com.melvinor.snoopyJP.R;
import com.melvinor.snoopyJP.SnoopysStreetFairActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget as the launcher drives it: updates, alarms, taps and reports, against a
 * local server standing in for the widget and report servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnoopysStreetFairAppWidgetProviderTest.SharedBitmap.class)
public class SnoopysStreetFairAppWidgetProviderTest {

	/**
	 * As on a device, RemoteViews keep an immutable shared copy of the bitmap they are given and leave
	 * the provider's own bitmap drawable (Robolectric's legacy bitmap makes the original immutable).
	 */
	@Implements(Bitmap.class)
	public static class SharedBitmap extends ShadowLegacyBitmap {
		/**
		 * Robolectric injects the real Bitmap this shadow belongs to.
		 */
		@RealObject
		Bitmap bitmap;

		@Implementation
		protected Bitmap asShared() {
			// copy with isMutable false gives the immutable copy; the description is carried over
			// so drawn can still read what was drawn on it.
			Bitmap shared = bitmap.copy(bitmap.getConfig(), false);
			shadowOf(shared).setDescription(getDescription());
			return shared;
		}
	}

	private static final Class<SnoopysStreetFairAppWidgetProvider> PROVIDER = SnoopysStreetFairAppWidgetProvider.class;

	/**
	 * Synchronized because the server thread adds while test code reads; find also locks it while
	 * iterating, as a synchronized list needs.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * status, body and answer are volatile because the server thread reads what the test thread
	 * sets.
	 */
	private volatile int status = 200;
	private volatile String body = "{}";
	/**
	 * A latch with count 0 lets every answer go at once.
	 */
	private volatile CountDownLatch answer = new CountDownLatch(0);
	private HttpServer server;
	private TimeZone zone;
	private Application app;
	private SharedPreferences prefs;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// Port 0 lets the system choose a free port, read back with getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// Each handler waits here, so a test that raises the latch delays the answer until it
			// counts down.
			try { answer.await(); } catch (InterruptedException e) {}
			byte[] bytes = body.getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 body.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Both servers are this one local server; the request paths tell content and behaviour
		// requests apart.
		AppWidgetClient.contentServer = AppWidgetClient.behaviourServer = "http://127.0.0.1:" + server.getAddress().getPort();
		// the client and the provider keep their state in statics, which outlive a test
		ReflectionHelpers.setStaticField(AppWidgetClient.class, "instance", null);
		ReflectionHelpers.setStaticField(PROVIDER, "lastAlarmTick", 0L);
		// The map is emptied in place, since the field itself is read by reflection, not set.
		ReflectionHelpers.<Map<?, ?>>getStaticField(PROVIDER, "headlineStates").clear();

		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Available memory is reported as 1 GiB (1L << 30).
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		server.stop(0);
		TimeZone.setDefault(zone);
		// Tests set these static ids; clearing them keeps them out of later tests' requests.
		SnoopysStreetFairActivity.udid = SnoopysStreetFairActivity.imei = SnoopysStreetFairActivity.androidId = "";
	}

	/** Sets the default zone so that the local time now is in the given hour. */
	private static void localHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset is (hour - utc + 36) % 24 - 12, always in -12..11; the + 36 keeps the dividend
		// positive. With UTC hour 20 and hour 13: 29 % 24 - 12 = -7, and "GMT-07:00" puts the
		// local time at 13.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utc + 36) % 24 - 12)));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms up to 2000 times, about 20 seconds, then asserts, so a timeout fails
		// the test.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); ++i) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private String awaitRequest(String prefix) throws InterruptedException {
		await(() -> find(prefix) != null);
		return find(prefix);
	}

	private String find(String prefix) {
		synchronized (requests) {
			for (String r : requests) {
				if (r.startsWith(prefix)) return r;
			}
		}
		return null;
	}

	/** The alarm's broadcast, as the system delivers it. */
	private void tick() {
		// setClass sends the broadcast straight to the provider; idling the main looper lets
		// onReceive and the rendering finish before the test asserts.
		app.sendBroadcast(new Intent(SnoopysStreetFairAppWidgetProvider.ACTION_APPWIDGET_AUTO_UPDATE).setClass(app, PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int widgetId, int viewId) {
		return widgets.getViewFor(widgetId).findViewById(viewId);
	}

	private String key(int id) {
		return app.getString(id);
	}

	/** The sheet's rects in the order the last rendering drew them. */
	private List<String> drawn(int widgetId) {
		ImageView content = view(widgetId, R.id.content);
		// Each draw appends "taken from Rect(...)" to the bitmap's description; splitting on the
		// background's rect keeps only the last rendering, which starts with the background, so
		// that rect is put back first.
		String description = shadowOf(((BitmapDrawable) content.getDrawable()).getBitmap()).getDescription();
		String[] renders = description.split(Pattern.quote(rect("tsback")));
		List<String> rects = new ArrayList<String>(Arrays.asList(rect("tsback")));
		Matcher m = Pattern.compile("taken from (Rect\\([^)]*\\))").matcher(renders[renders.length - 1]);
		while (m.find()) {
			rects.add(m.group(1));
		}
		return rects;
	}

	private static String rect(String frame) {
		// Frame names become their texture rect strings, the form the description records.
		return new SpriteAtlas(null).getFrame(frame).texRect.toString();
	}

	/** Background, frame and woodstock of the theme, then YYYY/MM/DD, the weekday, AM/PM in 12 h, hh:mm. */
	private static List<String> clock(Calendar c, boolean hour24, int theme) {
		// For 13:05 the time part is num1 num3 colon num0 num5 in 24 h, and icon_pm then num0 num1
		// colon num0 num5 in 12 h, since Calendar.HOUR gives 1; at noon and midnight it gives 0,
		// drawn as "00".
		List<String> frames = new ArrayList<String>(Arrays.asList("tsback", "ass_wg0" + theme + "_frame", "ass_wg0" + theme + "_woodstock"));
		for (char ch : String.format("%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)).toCharArray()) {
			frames.add(ch == '/' ? "ass_wg00_date_slash" : "ass_wg00_date_num" + ch);
		}
		// Locale.US keeps the weekday in English abbreviations such as "Mon".
		frames.add("ass_wg00_date_" + new SimpleDateFormat("EEE", Locale.US).format(c.getTime()));
		if (!hour24) {
			frames.add(c.get(Calendar.AM_PM) == Calendar.AM ? "ass_wg00_time_icon_am" : "ass_wg00_time_icon_pm");
		}
		int hour = c.get(hour24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		for (char ch : String.format("%02d:%02d", hour, c.get(Calendar.MINUTE)).toCharArray()) {
			frames.add(ch == ':' ? "ass_wg00_time_colon" : "ass_wg00_time_num" + ch);
		}
		List<String> rects = new ArrayList<String>();
		for (String frame : frames) {
			rects.add(rect(frame));
		}
		return rects;
	}

	private void assertClock(Calendar before, int widgetId, boolean hour24, int theme) {
		List<String> want = clock(before, hour24, theme);
		if (!want.equals(drawn(widgetId))) {
			// Retried with the current time only when the first comparison fails.
			want = clock(Calendar.getInstance(), hour24, theme);	// the minute turned meanwhile
		}
		assertEquals(want, drawn(widgetId));
	}

	@Test
	public void updateDrawsDateAndTimeAndArmsTheNextUpdate() {
		localHour(13);
		Calendar before = Calendar.getInstance();
		// createWidget runs the provider's update, so the first rendering happens here.
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		assertClock(before, id, true, 0);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The next update is armed on a whole second and after the time taken before the update.
		assertEquals(0, next.triggerAtTime % 1000);
		assertTrue(next.triggerAtTime > before.getTimeInMillis());
		assertEquals(SnoopysStreetFairAppWidgetProvider.ACTION_APPWIDGET_AUTO_UPDATE, shadowOf(next.operation).getSavedIntent().getAction());

		// Changed settings show only from the next update: 12-hour format and theme 1.
		prefs.edit().putBoolean(key(R.string.awc_key_24h_format), false).putString(key(R.string.awc_key_theme), "1").commit();
		before = Calendar.getInstance();
		alarms.fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertClock(before, id, false, 1);
	}

	@Test
	public void headlinesFromTheServerRotateWithTheirTextColourAndDuration() throws Exception {
		body = "{\"content\": [{\"html\": null, \"text\": \"First\", \"text_color\": \"#ff0000\", \"duration\": 1},"
				+ " {\"html\": \"<b>Second</b>\", \"duration\": 60000}]}";
		SnoopysStreetFairActivity.udid = "U";
		SnoopysStreetFairActivity.imei = "I";
		SnoopysStreetFairActivity.androidId = "A";
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("D");
		shadowOf(phone).setSimSerialNumber("S");
		localHour(10);
		answer = new CountDownLatch(1);	// the content comes after the first rendering, where no headline is yet
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		answer.countDown();
		// The widget content request is found by its path prefix.
		String request = awaitRequest("/SnoopysStreetFair/v1.0/widget/widget.php?");
		// Parameters are compared as sets, so their order in the query does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("udid=U", "deviceid=D", "im=I", "aid=A", "serial=S", "appname=assjp", "appver=1")),
				new HashSet<String>(Arrays.asList(request.substring(request.indexOf('?') + 1).split("&"))));
		// The ticks need the client to have parsed the content first.
		await(() -> AppWidgetClient.getInstance(app).hasContent());

		// The first tick shows "First" in red from "#ff0000"; its 1 ms duration passes during the
		// 5 ms sleep, so the next tick turns to "Second", drawn grey as it has no text_color, and
		// its 60000 ms keep it through the third tick.
		tick();
		TextView telop = view(id, R.id.info_telop);
		assertEquals(View.VISIBLE, view(id, R.id.news_headline).getVisibility());
		assertEquals("First", telop.getText().toString());
		assertEquals(Color.RED, telop.getCurrentTextColor());
		Thread.sleep(5);
		tick();
		assertEquals("Second", telop.getText().toString());
		assertEquals(Color.rgb(127, 127, 127), telop.getCurrentTextColor());
		tick();
		assertEquals("Second", telop.getText().toString());
	}

	@Test
	public void aFailedLoadHidesTheHeadline() throws Exception {
		body = "{\"content\": [{\"text\": \"News\", \"duration\": 1}]}";
		localHour(10);
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		await(() -> AppWidgetClient.getInstance(app).hasContent());
		tick();
		assertEquals(View.VISIBLE, view(id, R.id.news_headline).getVisibility());

		// A 500 makes the next load fail; broadcastUpdate starts that load and the client drops
		// its content.
		status = 500;
		AppWidgetHelper.broadcastUpdate(app, new int[] { id });
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> !AppWidgetClient.getInstance(app).hasContent());
		tick();
		assertEquals(View.INVISIBLE, view(id, R.id.news_headline).getVisibility());
	}

	@Test
	public void tappingTheHeadlineOpensItsUrlAndReportsIt() throws Exception {
		body = "{\"content\": [{\"text\": \"News\", \"url\": \"http://news.example/a\"}]}";
		localHour(10);
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		await(() -> AppWidgetClient.getInstance(app).hasContent());
		tick();
		// The tap opens the headline's url and reports behaviour 2 with the url form-encoded.
		click(id, R.id.info_telop);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.example/a", opened.getDataString());
		assertTrue(awaitRequest("/assjp/assjp_WB.php?").endsWith("&behaviour=2&url=http%3A%2F%2Fnews.example%2Fa"));
	}

	@Test
	public void tappingTheClockOpensTheGameOnlyWhenSetTo() throws Exception {
		// With tap behaviour "1" a tap on the clock starts the game in a new task and reports
		// behaviour 1 with an empty url.
		prefs.edit().putString(key(R.string.awc_key_tap_behaviour), "1").commit();
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		click(id, R.id.content);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SnoopysStreetFairActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(awaitRequest("/assjp/assjp_WB.php?").endsWith("&behaviour=1&url="));

		requests.clear();
		prefs.edit().putString(key(R.string.awc_key_tap_behaviour), "0").commit();
		// The tick renders again with tap behaviour "0"; the tap then starts nothing, and no
		// report arrives within 500 ms.
		tick();
		click(id, R.id.content);
		assertNull(shadowOf(app).getNextStartedActivity());
		Thread.sleep(500);
		assertNull(find("/assjp/assjp_WB.php?"));
	}

	@Test
	public void eachWidgetAnswersItsOwnTap() {
		// The first widget is rendered with behaviour "1" and the second with "0"; the first still
		// opens the game after the setting changed, so each keeps the action set when it was
		// drawn.
		prefs.edit().putString(key(R.string.awc_key_tap_behaviour), "1").commit();
		int first = widgets.createWidget(PROVIDER, R.layout.appwidget);
		prefs.edit().putString(key(R.string.awc_key_tap_behaviour), "0").commit();
		int second = widgets.createWidget(PROVIDER, R.layout.appwidget);
		click(second, R.id.content);
		assertNull(shadowOf(app).getNextStartedActivity());
		click(first, R.id.content);
		assertEquals(SnoopysStreetFairActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFirstWidgetReportsTheInstallAndRemovingTheLastTheUninstall() throws Exception {
		int id = widgets.createWidget(PROVIDER, R.layout.appwidget);
		// Placing the first widget reports behaviour 0 with the app name and version.
		assertTrue(awaitRequest("/assjp/assjp_WU.php?").endsWith("&appname=assjp&appver=1&behaviour=0"));

		requests.clear();
		// Dropping the widget from the shadow's map leaves the provider none; the next tick
		// reports behaviour 1.
		ReflectionHelpers.<Map<?, ?>>getField(widgets, "widgetInfos").remove(id);
		tick();
		assertTrue(awaitRequest("/assjp/assjp_WU.php?").endsWith("&behaviour=1"));
	}

	@Test
	public void theOneMinuteReloadKeepsToTheDevicesOwnHour() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("D");	// hash 68: hour 1 + 68 % 5 = 4
		// The last reload try is set two minutes back, so the hour alone decides.
		prefs.edit().putLong("TryReload", System.currentTimeMillis() - 2 * 60 * 1000).commit();
		localHour(2);
		assertFalse(AppWidgetClient.getInstance(app).checkReloadTime(0));
		localHour(4);
		assertTrue(AppWidgetClient.getInstance(app).checkReloadTime(0));
	}

	@Test
	public void hoursOfDayIsTheLocalTimeWestOfUtcToo() {
		// A fixed zone west of UTC; the one-minute delta covers the minute turning between the two
		// readings.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		Calendar c = Calendar.getInstance();
		double hours = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
		assertEquals(hours, AppWidgetHelper.hoursOfDay(c.getTimeInMillis()), 1 / 60.0);
	}
}
