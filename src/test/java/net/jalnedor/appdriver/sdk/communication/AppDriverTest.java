/*
 * Exercises the ad SDK against a local HttpServer. The server logs each request path with its raw
 * query and answers with a per-path status and body from status and bodies, or with 200 and no
 * body by default. setUp reserves a free port and points SdkConfig.serverUrl at it before any
 * server runs there, so requests fail until a test calls startServer. The SDK works on its own
 * threads and on the main looper; runUntil alternates idling the looper with short sleeps.
 * Signatures are checked by rebuilding the digest from the semicolon-joined values with
 * CampaignHelper.sha256Hex.
 */
package net.jalnedor.appdriver.sdk.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvinor.snoopyJP.CC_Android;
import com.melvinor.snoopyJP.SnoopysStreetFairActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.jalnedor.appdriver.sdk.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad SDK: install report, offer wall, ad pages, campaign list and tracking, against
 * an ad server stood on 127.0.0.1. The game sets the SDK up with media id 1 and an empty key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriverTest {
	/**
	 * These are concurrent collections because the server handler writes them on its own threads
	 * while the tests read them.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	final Map<String, Integer> status = new ConcurrentHashMap<>();
	final Map<String, String> bodies = new ConcurrentHashMap<>();
	Application app;
	HttpServer server;
	String base;
	int port;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The socket is closed right after its port is read, which leaves the port free for
		// startServer; until then, connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port + "/";
		SdkConfig.serverUrl = base;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8af1c2d3e4f50617");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// getRawQuery gives null when there is no query, which is stored as the text null
			// after '?'.
			requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
			byte[] body = bodies.getOrDefault(path, "").getBytes();
			// A length of -1 sends no body, whereas 0 would switch HttpServer to chunked encoding.
			exchange.sendResponseHeaders(status.getOrDefault(path, 200), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/**
	 * Matching on the path plus '?' keeps /3.0/l from also matching /3.0/li.
	 */
	List<String> sent(String path) {
		return requests.stream().filter(r -> r.startsWith(path + "?")).collect(Collectors.toList());
	}

	static long logged(String message) {
		return ShadowLog.getLogsForTag("appdriver-log").stream().filter(l -> l.msg.equals(message)).count();
	}

	static long runs() {
		// SDK runs are counted by their closing log lines, whether the run ended or was aborted.
		return logged("Communication End") + logged("Communication aborted");
	}

	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 500 rounds of 20 ms looper time plus a 10 ms real sleep, so that
		// background threads can progress, which is about 5 s of wall time. After that, the final
		// assertion fails if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the game and waits until the SDK's setup has run its queue. */
	SnoopysStreetFairActivity startGame(Intent intent) throws Exception {
		long before = runs();
		SnoopysStreetFairActivity game = Robolectric.buildActivity(SnoopysStreetFairActivity.class, intent).setup().get();
		// The test waits for one closing line more than before, so a second start waits for its
		// own run rather than for the first one's.
		runUntil(() -> runs() > before);
		return game;
	}

	SupportActivity support(String type, Object... extras) {
		Intent intent = new Intent(app, SupportActivity.class).putExtra("requestType", type);
		// Extras come as name and value pairs. An Integer value is put as an int and anything else
		// is cast to String, so an odd count or another value type throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
	}

	/** The web view a page shows in: the first one down the first children. */
	static WebView page(View view) {
		// A leaf view that is not a WebView makes the cast to ViewGroup throw.
		while (!(view instanceof WebView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (WebView) view;
	}

	static WebView page(Activity activity) {
		return page(activity.findViewById(android.R.id.content));
	}

	static String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * For example, sign("h42;1;") builds the digest for identifier h42 and media id 1: each value
	 * is followed by ';', and the key comes last, which is empty here.
	 */
	static String sign(String values) {
		return "&digest=" + CampaignHelper.sha256Hex(values);
	}

	/** A campaign list: campaign 41's app opens on this device, campaign 42's does not. */
	static String campaigns(long expires) {
		// Tests pass the expiry as seconds since the epoch.
		return "{\"expired_time\":" + expires + ",\"list\":[{\"u\":\"installed://app\",\"c\":\"41\"},{\"u\":\"absent://app\",\"c\":\"42\"}]}";
	}

	@Test
	public void installIsReportedOnceAndWaitsInTheQueueWhileTheServerIsDown() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snoopy://ad?click_id=7&cookie_identifier=c1&user=u1&advertisement=ad1"));
		startGame(link);
		// The server is not running yet, so the install report waits in the stored request queue.
		assertTrue(new LocalStore(app).getString("REQUEST_QUEUE", "").contains("APPDRIVER_ACHIEVE_A"));

		startServer();
		startGame(link);
		startGame(link);
		// Two further starts with the same link send the report only once.
		assertEquals(1, sent("/3.2/a").size());
		// Parameters appear sorted by name, and the digest covers their values in that order, each
		// followed by ';', with the empty key at the end.
		assertEquals("/3.2/a?advertisement=ad1&click_id=7&cookie_identifier=c1&user=u1" + sign("ad1;7;c1;u1;"), sent("/3.2/a").get(0));
	}

	@Test
	public void rewardViewShowsTheOfferWallUntilItsPageExits() throws Exception {
		startServer();
		SnoopysStreetFairActivity game = startGame(null);
		// The hive id becomes the wall's identifier parameter.
		CC_Android.fromNative_SetHiveID("h42");
		CC_Android.fromNative_RewardView();
		ShadowActivity shadow = shadowOf(game);
		// The wall is started some time after RewardView returns, so the test polls for it.
		runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(AppDriver.rewardRequestCode, started.requestCode);

		SupportActivity wall = Robolectric.buildActivity(SupportActivity.class, started.intent).setup().get();
		WebView page = page(wall);
		assertEquals(base + "3.1/i?identifier=h42&media_id=1" + sign("h42;1;"), loaded(page));
		// The wall sets RESULT_FIRST_USER as soon as it is built, and the exit command link then
		// finishes it.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(wall).getResultCode());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "command://exit");
		assertTrue(wall.isFinishing());
	}

	@Test
	public void superSwitchOffStopsTheReportAndTheOfferWall() throws Exception {
		startServer();
		// A 401 from /3.0/z switches the SDK off: it is the first request sent, the reward is
		// canceled, no install report goes out and no activity starts.
		status.put("/3.0/z", 401);
		SnoopysStreetFairActivity game = startGame(null);
		CC_Android.fromNative_RewardView();
		runUntil(() -> logged("AppDriver SDK reward canceled as server unavailable") == 1);
		assertEquals("/3.0/z?app=1" + sign("1;"), requests.get(0));
		assertEquals(0, sent("/3.2/a").size());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void supportActivityShowsOrOpensWhatEachRequestBuilds() throws Exception {
		startServer();
		// The key k set here ends every digest below.
		SdkConfig.setConfig(app, 1, "k", 1, 0);
		bodies.put("/3.0/li", campaigns(System.currentTimeMillis() / 1000 + 3600));
		ResolveInfo opener = new ResolveInfo();
		opener.activityInfo = new ActivityInfo();
		opener.activityInfo.packageName = "other.app";
		opener.activityInfo.name = "other.app.Main";
		// Only campaign 41's URI resolves to an activity. The interstitial and the cross wall
		// therefore pick campaign 42, whose app is absent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("installed://app")), opener);

		SupportActivity click = support("REWARD_CLICK_C", "media_id", 1, "campaign_id", 9);
		Intent browser = shadowOf(click).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "3.0/c?campaign_id=9&media_id=1" + sign("9;1;k"), browser.getDataString());
		assertTrue(click.isFinishing());

		SupportActivity retrieve = support("REWARD_RETRIEVE_R", "media_id", 1, "campaign_id", 9);
		assertEquals(base + "3.1/r?campaign_id=9&media_id=1" + sign("9;1;k"), loaded(page(retrieve)));

		SupportActivity interstitial = support("REWARD_INTERSTATIAL_SI", "cross_media_id", 3, "orientation", "portrait");
		InterstitialDialogFragment dialog = (InterstitialDialogFragment) interstitial.getSupportFragmentManager().findFragmentByTag("dialog");
		WebView inDialog = page(dialog.getView());
		runUntil(() -> loaded(inDialog) != null);
		// The dialog page asks for a width of 55% of the screen width, truncated to an int.
		String width = String.valueOf((int) (app.getResources().getDisplayMetrics().widthPixels * 0.55));
		assertEquals(base + "3.0/si?campaign_id=42&cross_media_id=3&dialog=1&orientation=portrait&width=" + width
				+ sign("42;3;1;portrait;" + width + ";k"), loaded(inDialog));

		SupportActivity crossWall = support("REWARD_CROSSWALL_XI", "cross_media_id", 3);
		runUntil(() -> loaded(page(crossWall)) != null);
		// With no orientation extra, the parameter is sent empty and leaves an empty slot, ';;',
		// in the digest.
		assertEquals(base + "3.0/xi?campaign_id=42&cross_media_id=3&orientation=" + sign("42;3;;k"), loaded(page(crossWall)));
		// The cross wall reuses the list that the interstitial fetched, so only one list request
		// goes out.
		assertEquals(1, sent("/3.0/li").size());

		// A media_id of 0 is refused: the activity cancels and finishes.
		SupportActivity invalid = support("REWARD_INDEX_I", "media_id", 0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(invalid).getResultCode());
		assertTrue(invalid.isFinishing());
	}

	@Test
	public void campaignListIsCachedUntilItExpiresAndTrackGifIsReported() throws Exception {
		startServer();
		SdkConfig.setConfig(app, 1, "k", 1, 0);
		long now = System.currentTimeMillis() / 1000;
		bodies.put("/3.0/li", campaigns(now + 3600));
		Bundle ids = new Bundle();
		ids.putInt("cross_media_id", 3);
		// The first fetch stores the list. A second fetch while the list is unexpired is Canceled
		// without a request, and overwriting the stored list with an expired one lets the third
		// fetch go out.
		assertEquals(ApiResponse.Success, new ApiCall(app, new CrossPromoListRequest(ids)).execute());
		assertEquals(ApiResponse.Canceled, new ApiCall(app, new CrossPromoListRequest(ids)).execute());
		new LocalStore(app).putJson("SHOTAPP_CAMPAIGN_LIST", new JSONObject(campaigns(now - 1)));
		assertEquals(ApiResponse.Success, new ApiCall(app, new CrossPromoListRequest(ids)).execute());
		assertEquals(2, sent("/3.0/li").size());

		SupportActivity wall = support("REWARD_INDEX_I", "media_id", 1, "identifier", "h42");
		WebView page = page(wall);
		RewardWebViewClient client = (RewardWebViewClient) shadowOf(page).getWebViewClient();
		// the wall's bundle held: each report has yet to read it when the next pixel loads
		synchronized (client.bundle) {
			client.onLoadResource(page, base + "img/track.gif?campaign_id=5&package=absent.app");
			client.onLoadResource(page, base + "img/track.gif?campaign_id=6&package=" + app.getPackageName());
			client.onLoadResource(page, base + "img/track.gif?campaign_id=7&package=" + app.getPackageName());
		}
		// Only pixels naming this app's package are reported, so campaign 5 is skipped and
		// campaigns 6 and 7 each send one request. A set is compared because the two reports may
		// arrive in either order.
		runUntil(() -> sent("/3.2/n").size() == 2);
		assertEquals(Set.of("/3.2/n?advertisement=track&campaign_id=6&identifier=h42&media_id=1" + sign("track;6;h42;1;k"),
				"/3.2/n?advertisement=track&campaign_id=7&identifier=h42&media_id=1" + sign("track;7;h42;1;k")), Set.copyOf(sent("/3.2/n")));
	}
}
