/*
 * Serves infobar definitions from a local HTTP server and drives CC_Android's infobar and fixed
 * web view calls. The tests check the banner, the ticker text, the web view URLs and the engine's
 * close event. Every request bumps asked, which lets a test wait on a background fetch that leaves
 * no view behind. The activity keeps its web views in static fields, so serve clears them before
 * starting a new activity, and stop shuts the server after each test.
 */
package com.melvinor.snoopyJP;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, ScreensEngine.Sound.class })
public class InfobarTest {

	private HttpServer server;
	private String base;
	private final AtomicInteger asked = new AtomicInteger();
	private SnoopysStreetFairActivity activity;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port. base is built from the bound address once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only these two paths get a body. Any other path gets a 404, and the length of -1
			// declares no body.
			boolean found = path.equals("/info.txt") || path.equals("/wide.txt");
			// Twelve lines: a number, the ticker text and the tap link, then key=value settings.
			// For /wide.txt, width holds a word instead of a number. base is read when a request
			// arrives, after serve has set it.
			byte[] text = String.join("\n", "1", "Sale today", base + "/tap.html", "disp=1", "pause=0", "day=3",
					"width=" + (path.equals("/wide.txt") ? "wide" : "100"), "height=100",
					"x=20", "y=30", "img=" + base + "/img.html", "open=1").getBytes("UTF-8");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? text.length : -1);
			if (found) {
				exchange.getResponseBody().write(text);
			}
			exchange.close();
			// Counted after the exchange is closed, so a test that sees the count knows the reply
			// was already sent.
			asked.incrementAndGet();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The web views are static: none is left from another test's Activity.
		SnoopysStreetFairActivity.infoWebView = null;
		SnoopysStreetFairActivity.fixWebView = null;
		activity = Engine.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action) {
		// A single event at (1, 1) with the given action, then the main looper is drained so the
		// listener's work is done.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
	}

	@Test
	public void infobarShowsTheServersTickerAndItsPopupAndHides() throws Exception {
		CC_Android.fromNative_StartInfobar(base + "/info.txt");
		// The definition is fetched off the main thread, so the test polls until the banner
		// exists.
		Engine.await(() -> activity.bannerLayout != null);
		assertTrue(activity.hintLabel.getText().toString().contains("Sale today"));
		assertNotNull(activity.bannerLayout.getParent());
		assertEquals(base + "/img.html", shadowOf(SnoopysStreetFairActivity.infoWebView).getLastLoadedUrl());
		// Closing the popup drops its web view, but the banner stays until HideInfobar.
		touch(activity.infoCloseImage, MotionEvent.ACTION_DOWN);
		assertNull(SnoopysStreetFairActivity.infoWebView);
		CC_Android.fromNative_HideInfobar(0, 0, true);
		idle();
		assertNull(activity.bannerLayout);

		CC_Android.fromNative_StartInfobar(base + "/missing.txt");
		// A 404 builds no banner. Waiting for the second request, then sleeping briefly, gives the
		// failed fetch time to finish before the check.
		Engine.await(() -> asked.get() == 2);
		Thread.sleep(300);
		idle();
		assertNull(activity.bannerLayout);

		// A word where a number belongs fails the bar like a missing file, and crashes no thread.
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught throwable on any thread is captured here, and the previous default handler
		// is put back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		CC_Android.fromNative_StartInfobar(base + "/wide.txt");
		Engine.await(() -> asked.get() == 3);
		Thread.sleep(300);
		idle();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash.get());
		assertNull(activity.bannerLayout);
	}

	@Test
	public void tapOnTheBarOpensItsLinkAndClosingRestartsTheBar() {
		CC_Android.fromNative_StartInfobar(base + "/info.txt");
		Engine.await(() -> activity.bannerLayout != null);
		// Tapping the ticker opens the tap link in the fixed web view and takes down both the
		// banner and the popup.
		touch(activity.scrollView, MotionEvent.ACTION_DOWN);
		assertEquals(base + "/tap.html", shadowOf(SnoopysStreetFairActivity.fixWebView).getLastLoadedUrl());
		assertNull(activity.bannerLayout);
		assertNull(SnoopysStreetFairActivity.infoWebView);
		touch(activity.fixCloseImage, MotionEvent.ACTION_UP);
		assertFalse(CC_Android.fromNative_IsOpenFixWebView());
		assertTrue(Engine.calls.contains("NativeCloseEventForm"));
		// Closing the fixed view sends NativeCloseEventForm, and the bar comes back without
		// another StartInfobar, so the test waits for a new banner.
		Engine.await(() -> activity.bannerLayout != null);
	}

	@Test
	public void fixedWebViewReloadsHomeClosesAndOpensJumpLinksOutside() {
		CC_Android.fromNative_ShowFixWebView(10, 20, 80, 80, base + "/page.html");
		idle();
		assertTrue(CC_Android.fromNative_IsOpenFixWebView());
		WebView fix = SnoopysStreetFairActivity.fixWebView;
		assertEquals(base + "/page.html", shadowOf(fix).getLastLoadedUrl());
		// A link with the jump prefix is taken by the client, and the rest of it is opened in an
		// outside activity.
		assertTrue(shadowOf(fix).getWebViewClient().shouldOverrideUrlLoading(fix, "snoopyiosjumpurlhttp://shop.example/"));
		assertEquals("http://shop.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		// Home replaces the fixed web view with a new one that uses PlainWebViewClient and reloads
		// the first URL.
		touch(activity.fixHomeImage, MotionEvent.ACTION_UP);
		WebView home = SnoopysStreetFairActivity.fixWebView;
		assertTrue(home != fix && shadowOf(home).getWebViewClient() instanceof PlainWebViewClient);
		assertEquals(base + "/page.html", shadowOf(home).getLastLoadedUrl());
		touch(activity.fixCloseImage, MotionEvent.ACTION_UP);
		assertFalse(CC_Android.fromNative_IsOpenFixWebView());
		assertTrue(Engine.calls.contains("NativeCloseEventForm"));

		// With both extra flags false, no home image is made.
		CC_Android.fromNative_ShowFixWebView(10, 20, 80, 80, base + "/page.html", false, false);
		idle();
		assertNull(activity.fixHomeImage);
		fix = SnoopysStreetFairActivity.fixWebView;
		// The snoopyadjp link closes the fixed view once the posted work runs on the main looper.
		assertTrue(shadowOf(fix).getWebViewClient().shouldOverrideUrlLoading(fix, "snoopyadjp://snoopyadjp"));
		idle();
		assertFalse(CC_Android.fromNative_IsOpenFixWebView());
	}

	@Test
	public void showAndHideWebViewReachTheWebViewScreen() {
		CC_Android.fromNative_ShowWebView();
		CC_Android.fromNative_HideWebView();
		idle();
		assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Both calls go through the web view screen, and neither shows a toast.
		assertNull(ShadowToast.getLatestToast());
	}
}
