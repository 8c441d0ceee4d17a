/*
 * Exercises how ZipResourceManager and SnoopysStreetFairActivity handle expansion files.
 * writeExpansionFiles puts a main zip and a patch zip where Helpers names them and sets the
 * expected sizes. startDownload starts the game without them, bound to a SampleDownloaderService
 * whose report calls drive the download view. Tests then idle the main looper for set times, click
 * the view's buttons, and check the view, the zip lists and the manager's flags. The static sizes
 * and zip lists that a test changes are reset after it.
 */
package com.melvinor.snoopyJP;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, Engine.Renderer.class })
public class ExpansionTest {

	static final byte[] TITLE = "title image, stored in the main file".getBytes();
	static final Application APP = RuntimeEnvironment.getApplication();
	File main;
	File patch;

	@Before
	public void connected() {
		// Cleared before each test since it is static and may still be set by an earlier one.
		SnoopysStreetFairActivity.connectionFailed = false;
	}

	@After
	public void restore() {
		// writeExpansionFiles overwrites these statics, so each test ends by putting them back.
		SnoopysStreetFairActivity.mainFileSize = 7334727L;
		SnoopysStreetFairActivity.patchFileSize = 42201518L;
		// The zip lists are static and filled at each start, so they are emptied after every test.
		SnoopysStreetFairActivity.assetZips.clear();
		SnoopysStreetFairActivity.expansionZips.clear();
	}

	/** Writes main and patch files where the downloader keeps them, and expects their sizes. */
	void writeExpansionFiles(boolean corrupt) throws IOException {
		// Version 8; true names the main file and false names the patch.
		main = new File(Helpers.generateSaveFileName(APP, Helpers.getExpansionAPKFileName(APP, true, 8)));
		patch = new File(Helpers.generateSaveFileName(APP, Helpers.getExpansionAPKFileName(APP, false, 8)));
		main.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(main));
		stored(out, "images/title.png", TITLE);
		stored(out, "sounds/se_button.ogg", "OggS effect".getBytes());
		stored(out, "music/bgm_main.ogg", "OggS music".getBytes());
		// This entry keeps the default deflate method, unlike the three stored ones.
		out.putNextEntry(new ZipEntry("text/readme.txt"));
		out.write("deflated text, deflated text, deflated text".getBytes());
		out.close();
		byte[] noise = new byte[4000];
		// A fixed seed gives the same 4000 bytes, and so the same patch size, on every run.
		new Random(1).nextBytes(noise);
		out = new ZipOutputStream(new FileOutputStream(patch));
		out.putNextEntry(new ZipEntry("data/patch.bin"));
		out.write(noise);
		out.close();
		if (corrupt) {
			byte[] bytes = Files.readAllBytes(main.toPath());
			// ISO-8859-1 maps each byte to one char, so the index is the byte offset of the title
			// text. Flipping its lowest bit leaves the size unchanged, but the entry no longer
			// matches its CRC.
			bytes[new String(bytes, "ISO-8859-1").indexOf("title image")] ^= 1;
			Files.write(main.toPath(), bytes);
		}
		// The expected sizes are the real lengths, so a size check passes even for the corrupt
		// file.
		SnoopysStreetFairActivity.mainFileSize = main.length();
		SnoopysStreetFairActivity.patchFileSize = patch.length();
	}

	// ZipOutputStream requires the size and CRC to be set on an uncompressed entry before
	// putNextEntry.
	static void stored(ZipOutputStream out, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		out.putNextEntry(entry);
		out.write(data);
		out.closeEntry();
	}

	/** Starts the game without expansion files, joined to the store's download service stand-in. */
	static SampleDownloaderService startDownload() {
		SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class).create().get();
		// bindService to the service's component now receives the service's own binder.
		shadowOf(APP).setComponentNameAndServiceForBindService(new ComponentName(APP, SampleDownloaderService.class),
				service.onBind(null));
		Engine.start();
		// Gives the start-up three seconds of looper time to bind and show the download view.
		idle(3000);
		return service;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(int id) {
		return ((TextView) CC_Android.activity.findViewById(id)).getText().toString();
	}

	static View view(int id) {
		return CC_Android.activity.findViewById(id);
	}

	@Test
	public void presentFilesOpenAndAnswerTheEngine() throws Exception {
		// The files are in place before start, so start-up opens them directly.
		writeExpansionFiles(false);
		Engine.start();
		assertTrue(SnoopysStreetFairActivity.zipResourceManager.zipOk);
		// Two asset zips and two expansion zips, for the main and patch files.
		assertEquals(2, SnoopysStreetFairActivity.assetZips.size());
		assertEquals(2, SnoopysStreetFairActivity.expansionZips.size());
		assertEquals(1, CC_Android.fromNative_getStateUseFile());
		int frames = 0;
		// The start-up wait must end within 20 frames of isWaitCounter.
		while (CC_Android.fromNative_isWaitStartUp()) {
			CC_Android.fromNative_isWaitCounter();
			assertTrue(++frames < 20);
		}
		assertTrue(CC_Android.fromNative_doesFileExistInZip("images/title.png"));
		assertEquals(TITLE.length, CC_Android.fromNative_fileGetSizeInZip("images/title.png"));
		assertArrayEquals(TITLE, CC_Android.fromNative_fileReadInZip("images/title.png"));
		assertFalse(CC_Android.fromNative_doesFileExistInZip("images/none.png"));
		// Only the stored entries are found; the deflated readme counts as absent.
		assertFalse(CC_Android.fromNative_doesFileExistInZip("text/readme.txt"));
		assertEquals(-1, CC_Android.fromNative_fileGetSizeInZip("images/none.png"));
		assertNull(CC_Android.fromNative_fileReadInZip("images/none.png"));
		// Every media source reports 1500 ms, which reads back as 1.5 seconds; an effect whose
		// file is not found has length 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		CC_Android.fromNative_loadEffect(5, "se_button.ogg");
		assertEquals(1.5f, CC_Android.fromNative_getEffectsLength(5), 0);
		CC_Android.fromNative_loadEffect(6, "none.ogg");
		assertEquals(0f, CC_Android.fromNative_getEffectsLength(6), 0);
	}

	@Test
	public void missingFilesShowTheDownloadAndItsButtonsAct() {
		SampleDownloaderService service = startDownload();
		ZipResourceManager zips = SnoopysStreetFairActivity.zipResourceManager;
		assertSame(SnoopysStreetFairActivity.mainLayout, zips.downloaderView.getParent());
		service.report(4);
		// 1 MiB done of 4 MiB is 25%, and the bar shows 4096, which is 1 MiB shifted right by 8
		// bits.
		service.report(new DownloadProgressInfo(4 << 20, 1 << 20, 3000, 0.5f));
		idle(0);
		assertEquals("25%", text(R.id.progressAsPercentage));
		assertEquals(1 << 12, ((ProgressBar) view(R.id.progressBar)).getProgress());
		service.report(8);
		idle(0);
		assertEquals(View.VISIBLE, view(R.id.approveCellular).getVisibility());
		// Clicking resume over cellular sets the service's flags to 1 and hides the cellular
		// prompt again.
		view(R.id.resumeOverCellular).performClick();
		idle(1000);
		assertEquals(1, service.flags);
		assertEquals(View.GONE, view(R.id.approveCellular).getVisibility());
		service.report(4);
		idle(3000);
		// The pause click sets the service's state to 7 and the manager's paused flag.
		view(R.id.pauseButton).performClick();
		idle(0);
		assertEquals(7, service.state);
		assertTrue(zips.pausedState);
		idle(3000);
		view(R.id.wifiSettingsButton).performClick();
		idle(1000);
		// The WiFi settings button starts the system's WiFi settings screen.
		assertEquals(Settings.ACTION_WIFI_SETTINGS,
				shadowOf(CC_Android.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void verifyTaskPassesAGoodFileAndDismisses() throws Exception {
		SampleDownloaderService service = startDownload();
		// The files are written after start, so setFileSizes below hands the manager their real
		// lengths.
		writeExpansionFiles(false);
		ZipResourceManager zips = SnoopysStreetFairActivity.zipResourceManager;
		zips.setFileSizes(main.length(), patch.length());
		zips.cellularAllowed = true;
		service.report(5);
		idle(1000);
		Engine.await(() -> text(R.id.statusText).equals(APP.getString(R.string.text_validation_complete)));
		// After a passed check, the pause button dismisses the view.
		view(R.id.pauseButton).performClick();
		assertNull(zips.downloaderView.getParent());
		assertTrue(zips.zipOk);
		assertEquals(2, SnoopysStreetFairActivity.assetZips.size());
	}

	@Test
	public void overWifiTheFinishedDownloadIsCheckedOffTheUiThread() throws Exception {
		startDownload();
		writeExpansionFiles(false);
		ZipResourceManager zips = SnoopysStreetFairActivity.zipResourceManager;
		zips.setFileSizes(main.length(), patch.length());
		// verifyDownload returns before the check ends, and zipOk turns true later, from another
		// thread.
		zips.verifyDownload();
		assertFalse(zips.zipOk);
		Engine.await(() -> zips.zipOk);
	}

	@Test
	public void withTheCrcCheckOnACorruptFileIsNotReportedReady() throws Exception {
		writeExpansionFiles(true);
		Engine.start();
		ZipResourceManager zips = new ZipResourceManager(CC_Android.activity);
		// With CRC checking on, the flipped byte fails the check, so neither the start check nor
		// resumeIfDelivered marks the zips ready.
		zips.setCrcCheckEnabled(true);
		zips.startDownloadCheck(false);
		assertFalse(zips.zipOk);
		assertFalse(zips.resumeIfDelivered());
		assertFalse(zips.zipOk);
	}

	@Test
	public void corruptFileFailsAndExitDeletesBothFiles() throws Exception {
		SampleDownloaderService service = startDownload();
		writeExpansionFiles(true);
		ZipResourceManager zips = SnoopysStreetFairActivity.zipResourceManager;
		zips.setFileSizes(main.length(), patch.length());
		zips.cellularAllowed = true;
		service.report(5);
		idle(1000);
		Engine.await(() -> text(R.id.statusText).equals(APP.getString(R.string.text_validation_failed)));
		// After a failed check, the same button deletes both files, finishes the activity and
		// kills the process.
		view(R.id.pauseButton).performClick();
		assertFalse(main.exists() || patch.exists());
		assertTrue(CC_Android.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(zips.zipOk);
	}

	@Test
	public void alarmRestartsTheDownloadService() throws Exception {
		// getReceiverInfo and getServiceInfo throw NameNotFoundException for a component the
		// manifest does not declare, so these two calls check that both are declared.
		APP.getPackageManager().getReceiverInfo(new ComponentName(APP, SampleAlarmReceiver.class), 0);
		APP.getPackageManager().getServiceInfo(new ComponentName(APP, SampleDownloaderService.class), 0);
		Intent alarm = new Intent().putExtra("EPI",
				PendingIntent.getActivity(APP, 0, new Intent(APP, SnoopysStreetFairActivity.class), 0));
		// The receiver must start the download service and pass the pending intent on in EPI.
		new SampleAlarmReceiver().onReceive(APP, alarm);
		Intent started = shadowOf(APP).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getParcelableExtra("EPI") instanceof PendingIntent);
	}

	@Test
	public void pollersRunAgainstTheManagerAndTheSplash() {
		SampleDownloaderService service = startDownload();
		ZipResourceManager zips = SnoopysStreetFairActivity.zipResourceManager;
		assertEquals(0, zips.actionDelay);
		service.report(4);
		idle(0);
		// The pause button is hidden right after report(4) and becomes visible after five seconds
		// of looper time.
		assertEquals(View.INVISIBLE, zips.pauseButton.getVisibility());
		idle(5000);
		assertEquals(View.VISIBLE, zips.pauseButton.getVisibility());
		assertSame(SnoopysStreetFairActivity.mainLayout, SnoopysStreetFairActivity.splashImage.getParent());
		// changeInitView(false) takes the splash out of the main layout within 1.5 seconds.
		CC_Android.fromNative_changeInitView(false);
		idle(1500);
		assertNull(SnoopysStreetFairActivity.splashImage.getParent());
	}
}
