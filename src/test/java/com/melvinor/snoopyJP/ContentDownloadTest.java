/*
 * Drives the content download end to end against an HttpServer on a free loopback port. setUp
 * points ContentDownloader's static URLs at the server and serves the PHP answer, and serveList
 * adds the file list and its two files. Each test starts a download through CC_Android, then polls
 * the main looper until the download view closes or an alert title appears. The served map, the
 * hit counter and the optional gate are shared between the test thread and the server's pool
 * threads, which is why the map and counter are concurrent types.
 */
package com.melvinor.snoopyJP;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scene content download from the engine's call to its end, against a content server stood on
 * 127.0.0.1: the PHP answer names the list, the list names a plain file and a .bij archive.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

	/**
	 * Request path of the plain file: serve compares against it to decide whether to split the
	 * body, and tests use it as the key in the served map.
	 */
	static final String A = "/DL/assets/data/a.txt";
	/**
	 * Response bodies by request path; a path with no entry gets a 404 with no body.
	 */
	final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Counts every request, 404s included, so a test can prove that a run made no request at all.
	 */
	final AtomicInteger hits = new AtomicInteger();
	/** When set, a.txt is sent half at first and the rest once the latch opens. */
	CountDownLatch gate;
	HttpServer server;
	SnoopysStreetFairActivity activity;
	File dataDir;
	/**
	 * setUp fills it with the repeating pattern 0, 1, ..., 127, -128, ..., -1. Its 8192 bytes
	 * split into two halves of 4096 under the gate.
	 */
	byte[] plain = new byte[8192];

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		// A pool rather than the default single dispatcher thread, so a request held on the gate
		// does not block the requests after it.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		ContentDownloader.phpUrl = base + "/getFileListRoot.php";
		ContentDownloader.contentUrl = base + "/DL/";
		// The PHP answer's body is just the list's URL.
		served.put("/getFileListRoot.php", (base + "/DL/DLfilelist.txt").getBytes());
		// alertTitle is static and may still be set by an earlier test, so it is cleared before
		// any download can set it.
		SnoopysStreetFairActivity.alertTitle = null;
		activity = Engine.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 blocks for external storage, all free and available, so StatFs queries on
		// it report space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The download writes under the app's folder in external storage, and tests read their
		// results from here.
		dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	void serve(HttpExchange exchange) throws java.io.IOException {
		hits.incrementAndGet();
		String path = exchange.getRequestURI().getPath();
		byte[] body = served.get(path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		// Only a.txt is split, and only when a gate is set: of its 8192 bytes, 4096 go out first
		// and the rest wait on the latch.
		int half = gate != null && path.equals(A) ? body.length / 2 : body.length;
		out.write(body, 0, half);
		// Flushing pushes the first half to the client before the wait, so the client can show
		// partial progress.
		out.flush();
		try {
			if (half < body.length) {
				// Waits at most 10 seconds; if the latch never opens, the rest is still written
				// after the timeout.
				gate.await(10, TimeUnit.SECONDS);
			}
			out.write(body, half, body.length - half);
		} catch (Exception e) {
			// the client is gone
		}
		// Ends the exchange whether or not the second half could be sent.
		exchange.close();
	}

	/** Serves a.txt, b.bij (holding inner.txt) and a list naming them; aCrc is a.txt's listed CRC. */
	void serveList(long aCrc) throws Exception {
		// The archive is built in memory, so the same bytes fill the served body and give the CRC
		// listed for it.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("inner.txt"));
			out.write("inner".getBytes());
		}
		served.put(A, plain);
		served.put("/DL/assets/data/b.bij", zip.toByteArray());
		// Each list entry gives a path, a hex CRC and two flags, and Long.toHexString writes no
		// leading zeros. Only b.bij is marked for unzip.
		served.put("/DL/DLfilelist.txt", ("listid:7\n"
				+ "file:assets/data/a.txt\nvalue:" + Long.toHexString(aCrc) + "\ncheck:1\nunzip:0\n"
				+ "file:assets/data/b.bij\nvalue:" + Long.toHexString(crc(zip.toByteArray())) + "\ncheck:1\nunzip:1\n").getBytes());
	}

	static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** Runs the main looper, its clock with it, until the condition holds. */
	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds. Each round moves the main looper clock 20 ms and sleeps 10 ms
		// of real time so download threads can progress, which comes to about 10 simulated seconds
		// in all.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for 15001 to close a download view built after the one holding the given bar. */
	void awaitResult(ProgressBar shown) throws InterruptedException {
		// A progressBarMain that differs from the given one means a new view was built, and a null
		// contentDownloader means it was released. Passing null accepts any view built.
		runUntil(() -> activity.progressBarMain != shown && activity.contentDownloader == null);
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()));
	}

	/**
	 * The listed CRC matches, so a.txt is kept byte for byte, b.bij's entry lands beside it, and
	 * the local list and completion file are written.
	 */
	@Test
	public void downloadsChecksAndUnzipsTheSceneThenReportsTheResult() throws Exception {
		serveList(crc(plain));
		CC_Android.fromNative_launchDownloadActivity(1, true);
		awaitResult(null);

		assertArrayEquals(plain, Files.readAllBytes(new File(dataDir, "assets/data/a.txt").toPath()));
		assertEquals("inner", read("assets/data/inner.txt"));
		// The local list keeps b.bij's entry with check cleared and a comp line added after the
		// unzip flag.
		assertTrue(read("filelist.txt"), read("filelist.txt").contains("file:assets/data/b.bij\nvalue:"
				+ Long.toHexString(crc(served.get("/DL/assets/data/b.bij"))) + "\ncheck:0\nunzip:1\ncomp:3\n"));
		assertEquals("listid:7\nscene:start \n", read("dlCompInfo.txt"));
		// Once the view is closed, the main bar's parent view is no longer attached to any parent.
		assertNull(((View) activity.progressBarMain.getParent()).getParent());
	}

	/**
	 * Seeds a local copy of b.bij and a list entry for it before the run, then expects its entry
	 * to be extracted.
	 */
	@Test
	public void anArchiveDownloadedButNotUnzippedIsUnzippedFromItsLocalCopy() throws Exception {
		serveList(crc(plain));
		byte[] zip = served.get("/DL/assets/data/b.bij");
		new File(dataDir, "assets/data").mkdirs();
		Files.write(new File(dataDir, "assets/data/b.bij").toPath(), zip);
		Files.write(new File(dataDir, "filelist.txt").toPath(), ("file:assets/data/b.bij\nvalue:"
				+ Long.toHexString(crc(zip)) + "\ncheck:0\nunzip:1\ncomp:1\n").getBytes());
		CC_Android.fromNative_launchDownloadActivity(1, true);
		awaitResult(null);

		assertEquals("inner", read("assets/data/inner.txt"));
	}

	@Test
	public void downloadFileFetchesTheNamedFileFromTheContentFolder() throws Exception {
		served.put(A, plain);
		ContentDownloader downloader = new ContentDownloader(activity, 24, "1", 1, true, null);
		downloader.createExternalFolders();
		downloader.downloadFile("assets/data/a.txt");
		// No download view is involved here, so the test waits on the file task's AsyncTask status
		// instead of a view result.
		runUntil(() -> downloader.fileTask.getStatus() == AsyncTask.Status.FINISHED);

		assertArrayEquals(plain, Files.readAllBytes(new File(dataDir, "assets/data/a.txt").toPath()));
	}

	/**
	 * The archive holds only sub/inner.txt, and an inner.txt already beside it must keep its
	 * content under mode 1.
	 */
	@Test
	public void aModeOneCheckLeavesEntriesOfSubfoldersAlreadyUnzipped() throws Exception {
		File archive = new File(dataDir, "assets/data/c.bij");
		archive.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			out.putNextEntry(new ZipEntry("sub/inner.txt"));
			out.write("inner".getBytes());
		}
		Files.write(new File(dataDir, "assets/data/inner.txt").toPath(), "kept".getBytes());
		// doInBackground is called directly, so the extraction runs on the test thread and has
		// finished when the call returns.
		new ZipExtractTask(archive, 1).doInBackground();

		assertEquals("kept", read("assets/data/inner.txt"));
	}

	/**
	 * With the gate set, a.txt stops at half its bytes, which freezes the labels at a known point.
	 */
	@Test
	public void progressBarsAndLabelsFollowTheRunningDownload() throws Exception {
		gate = new CountDownLatch(1);
		serveList(crc(plain));
		CC_Android.fromNative_launchDownloadForListActivity(new Object[] { "assets/data/a.txt", "assets/data/b.bij" }, 8, true);
		// The speed label reads 50/100 once the first 4096 of a.txt's 8192 bytes have arrived.
		runUntil(() -> activity.speedLabel != null && "50/100".equals(activity.speedLabel.getText().toString()));
		assertEquals(View.INVISIBLE, activity.progressBarMain.getVisibility());
		assertEquals(View.VISIBLE, activity.progressBarSecond.getVisibility());
		// The first of the two listed files is in progress.
		assertEquals("1/2", activity.sizeLabel.getText().toString());
		assertEquals(50, activity.progressBarSecond.getProgress());

		// Opening the latch lets the server send a.txt's second half so the run can finish.
		gate.countDown();
		awaitResult(null);
		assertEquals("2/2", activity.sizeLabel.getText().toString());
		// The first bar counts files, two here.
		assertEquals(2, activity.progressBarFirst.getMax());
		assertEquals(100, activity.progressBarSecond.getProgress());
	}

	@Test
	public void aFileFailingItsCrcIsRemovedAndShownInDialog2() throws Exception {
		// XOR with 1 flips the lowest bit, so the listed CRC can never match a.txt's real one.
		serveList(crc(plain) ^ 1);
		CC_Android.fromNative_launchDownloadActivity(1, true);
		runUntil(() -> SnoopysStreetFairActivity.alertTitle != null);

		assertEquals("CRCエラー", SnoopysStreetFairActivity.alertTitle);
		// The file that failed its check is deleted, not kept.
		assertFalse(new File(dataDir, "assets/data/a.txt").exists());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("CRCエラー", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("エラー番号："));
	}

	@Test
	public void aServerThatRefusesIsShownInDialog2() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		ContentDownloader.phpUrl = "http://127.0.0.1:" + port + "/getFileListRoot.php";
		CC_Android.fromNative_launchDownloadForListActivity(new Object[] { "assets/data/a.txt" }, 8, true);
		runUntil(() -> SnoopysStreetFairActivity.alertTitle != null);

		assertEquals("ダウンロード失敗", SnoopysStreetFairActivity.alertTitle);
		// The assertion message shows the whole alert text if the expected error number and
		// exception name are absent.
		assertTrue(SnoopysStreetFairActivity.alertMessage, SnoopysStreetFairActivity.alertMessage.contains("エラー番号：3003\nIOException"));
		assertEquals(SnoopysStreetFairActivity.alertMessage, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void aSecondRunWithTheListsInPlaceFetchesNothing() throws Exception {
		serveList(crc(plain));
		CC_Android.fromNative_launchDownloadActivity(1, true);
		awaitResult(null);
		int before = hits.get();
		// The list id and the scene in dlCompInfo.txt start the scene without checking any file.
		assertTrue(new File(dataDir, "assets/data/a.txt").delete());

		CC_Android.fromNative_launchDownloadActivity(1, false);
		// Waits for a view newer than the first run's.
		awaitResult(activity.progressBarMain);
		// No request was made at all, not even for the PHP answer.
		assertEquals(before, hits.get());
	}

	@Test
	public void cancelAllStopsARunningDownload() throws Exception {
		gate = new CountDownLatch(1);
		serveList(crc(plain));
		CC_Android.fromNative_launchDownloadActivity(1, true);
		runUntil(() -> activity.speedLabel != null && "50/100".equals(activity.speedLabel.getText().toString()));
		int before = hits.get();

		// Closes the download view with result 1 while a.txt is held at half.
		activity.setDownloadViewResult(1);
		gate.countDown();
		// Runs a fixed 20 rounds rather than runUntil, because the expected state is that nothing
		// further happens.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// Neither the rest of a.txt nor any further file was written or requested, and no alert
		// was raised.
		assertFalse(new File(dataDir, "assets/data/a.txt").exists());
		assertEquals(before, hits.get());
		assertNull(SnoopysStreetFairActivity.alertTitle);
	}
}
