/*
 * Checks the game's HTTP requests against a local HttpServer started on a free port before each
 * test. Its single handler stores each request body in uploaded and answers by path: /line gets
 * two lines, /empty gets nothing, /bytes gets an invalid UTF-8 byte, /refuse gets status 500, and
 * anything else gets "hello " plus the query. Requests finish off the main thread, so each test
 * waits with Engine.await until the engine has an answer and then compares Engine.calls as a list
 * string. Tests clear Engine.calls between requests so that each assertion sees exactly one
 * answer.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, Engine.Requests.class })
public class ServerRequestTest {

	private HttpServer server;
	private String base;
	// It is volatile because the server's thread writes it while the test thread reads it.
	private volatile String uploaded = "";

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read in full before answering, including for GET requests, where it is
			// empty.
			in.transferTo(body);
			uploaded = body.toString();
			String path = exchange.getRequestURI().getPath();
			byte[] answer = switch (path) {
				case "/line" -> "first line\nsecond".getBytes();
				case "/empty" -> new byte[0];
				// 0xFF can never appear in UTF-8, so decoding turns it into U+FFFD.
				case "/bytes" -> new byte[] { 'a', (byte) 0xFF, 'b' };
				default -> ("hello " + exchange.getRequestURI().getQuery()).getBytes();
			};
			// A length of 0, as for /empty, makes HttpServer use chunked encoding, and closing the
			// stream with nothing written then ends it with an empty body.
			exchange.sendResponseHeaders(path.equals("/refuse") ? 500 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void requestAnswersReachTheEngine() {
		Engine.start();
		// The two numbers, 7 and 99, come back to the engine after the body in each answer. The
		// last argument is 0 for a plain request and 1 for an upload.
		assertTrue(CC_Android.fromNative_NewRequest("game", base + "/api?id=1", 7, 99, 0));
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server true hello id=1 7 99]", Engine.calls.toString());

		// Each refused request gives its pooled connection back, so the next request still gets one.
		for (int pointer = 1; pointer <= 2; pointer++) {
			Engine.calls.clear();
			CC_Android.fromNative_NewRequest("game", base + "/refuse", 8, pointer, 0);
			Engine.await(() -> Engine.called("server"));
			assertEquals("[server false null 8 " + pointer + "]", Engine.calls.toString());
		}
		Engine.calls.clear();
		CC_Android.fromNative_NewRequest("game", base + "/api?id=2", 7, 3, 0);
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server true hello id=2 7 3]", Engine.calls.toString());
	}

	@Test
	public void versionRequestRunsWhenExecutedWithoutArguments() {
		// The task is built directly, with no game started. The echoed query shows that it adds a
		// device parameter and puts v in front of the version.
		PhpRequestTask task = new PhpRequestTask(base + "/version.php", "1.2");
		task.execute();
		Engine.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("hello device=iPhone4&version=v1.2", task.getResponse());
	}

	@Test
	public void uploadSendsThePostFileUnderItsPartName() throws Exception {
		SnoopysStreetFairActivity activity = Engine.start();
		// The upload reads post_<n>.dat from the files directory, where n is the third argument.
		// No post_999.dat exists, so the second upload fails.
		Files.write(new File(activity.getFilesDir(), "post_103.dat").toPath(), "SAVE".getBytes());
		CC_Android.fromNative_NewRequest("game", base + "/upload", 103, 5, 1);
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server true null 103 5]", Engine.calls.toString());
		// The multipart body names its part af_body and carries the file's contents.
		assertTrue(uploaded, uploaded.contains("name=\"af_body\"") && uploaded.contains("SAVE"));

		Engine.calls.clear();
		CC_Android.fromNative_NewRequest("game", base + "/upload", 999, 5, 1);
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server false null 999 5]", Engine.calls.toString());

		Engine.calls.clear();
		// A 500 answer fails the upload even though the file exists.
		CC_Android.fromNative_NewRequest("game", base + "/refuse", 103, 6, 1);
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server false null 103 6]", Engine.calls.toString());
	}

	@Test
	public void urlRequestHandsTheFirstLineToTheEngine() {
		Engine.start();
		CC_Android.fromNative_URLRequest(base + "/line");
		Engine.await(() -> Engine.called("line"));
		// The engine gets only the first line; the trailing '|' appears in both cases, so an empty
		// answer gives just '|'.
		assertEquals("[line first line|]", Engine.calls.toString());

		Engine.calls.clear();
		CC_Android.fromNative_URLRequest(base + "/empty");
		Engine.await(() -> Engine.called("line"));
		assertEquals("[line |]", Engine.calls.toString());
	}

	@Test
	public void purchaseDownloadHandsEveryByteToTheEngine() {
		Engine.start();
		// The download URL and type are set on these statics before posting code 13301.
		SnoopysStreetFairActivity.pendingUrl = base + "/bytes";
		SnoopysStreetFairActivity.pendingRequestType = 1;
		SnoopysStreetFairActivity.runSystemThread(13301, new Bundle());
		Engine.await(() -> Engine.called("line"));
		assertEquals("[line a\uFFFDb]", Engine.calls.toString());
	}

	@Test
	public void noConnectionFailsTheRequest() {
		SnoopysStreetFairActivity activity = Engine.start();
		// The game starts out believing it is online.
		assertTrue(SnoopysStreetFairActivity.internetAvailable);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a disconnected network, NewRequest returns false at once, yet the engine still gets
		// a failed answer carrying both of its numbers.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(CC_Android.fromNative_NewRequest("game", base + "/api", 9, 2, 0));
		Engine.await(() -> Engine.called("server"));
		assertEquals("[server false null 9 2]", Engine.calls.toString());
		assertFalse(CC_Android.fromNative_Connected());
	}
}
