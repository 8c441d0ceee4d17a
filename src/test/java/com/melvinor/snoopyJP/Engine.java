/*
 * Records each call that the game code makes into the native engine as a line of text. Robolectric
 * shadows replace the native methods of the activity, the renderer and the URL manager, and each
 * replacement passes its arguments to record. Tests read the shared calls list directly or through
 * called. launch clears the list before building the activity, so each start begins with an empty
 * record. Only getAssetPathNameOneChar returns data, which it reads from saveData.
 */
package com.melvinor.snoopyJP;

import android.os.Looper;
import android.provider.Settings;

import net.jalnedor.appdriver.sdk.communication.SdkConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What reached the engine (libSnoopy, not part of the project) in a test: Robolectric shadows of
 * the JNI methods record each call as a line of text, and the game starts as the program starts it.
 */
public class Engine {

	/**
	 * Synchronized so that lines recorded from other threads and reads by the test do not race.
	 * Iterating still needs the list's own lock, which called takes.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The save bytes the engine hands out through getAssetPathNameOneChar. */
	static byte[] saveData = new byte[0];

	/**
	 * Joins the parts' string forms with single spaces: record("mouseDown", 1f, 2f) gives
	 * "mouseDown 1.0 2.0", and a null part gives "null".
	 */
	static void record(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		calls.add(line.toString());
	}

	static SnoopysStreetFairActivity start() {
		return launch().get();
	}

	static ActivityController<SnoopysStreetFairActivity> launch() {
		// Cleared first so that lines from an earlier test do not count.
		calls.clear();
		// A device always has an ANDROID_ID; Robolectric's starts empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8af1c2d3e4f50617");
		// The ad network's server is not rebuilt: the SDK's reports go to a closed port here.
		SdkConfig.serverUrl = "http://127.0.0.1:9/";
		// setup drives the new activity through create, start, resume and into view before it is
		// returned.
		return Robolectric.buildActivity(SnoopysStreetFairActivity.class).setup();
	}

	/** Runs the main looper until the condition holds, for work that other threads finish. */
	static void await(BooleanSupplier condition) {
		// The ten-second limit is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// idle runs only the main-looper tasks already due and does not move the clock.
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				// The failure message lists every engine call recorded so far, which shows how far
				// the game got.
				fail("timed out; engine calls: " + calls);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * True when any recorded line starts with the prefix; for example, "server" matches every
	 * server callback line.
	 */
	static boolean called(String prefix) {
		// The lock is held for the whole loop, since iterating a synchronized list requires it.
		synchronized (calls) {
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	@Implements(SnoopysStreetFairActivity.class)
	public static class GameActivity extends ShadowActivity {
		@Implementation
		protected static void mouseDown(float x, float y, int button, int id) {
			// Only the position is recorded; button and id are dropped.
			record("mouseDown", x, y);
		}

		@Implementation
		protected static void mouseMoves(float x, float y, int button, int state, int pointer, int id) {
			record("mouseMoves", x, y, pointer);
		}

		@Implementation
		protected static void mouseUp(float x, float y, int button, int id) {
			record("mouseUp", x, y);
		}

		@Implementation
		protected static void notifyAccelerometer(int x, int y, int z) {
			record("notifyAccelerometer", x, y, z);
		}

		@Implementation
		protected static int getAssetPathNameOneChar(int kind, int length, int index) {
			// An index past saveData's length throws ArrayIndexOutOfBoundsException.
			return saveData[index];
		}

		@Implementation
		protected void nativeGetEntryParse(int[] values, int count) {
			// Only the first count values of the array are recorded.
			record("entry", Arrays.toString(Arrays.copyOf(values, count)));
		}

		@Implementation
		protected void nativeGetEventValueParse(int[] supportId, int[] category, int[] itemId, int[] place, int[] quantity, String[] message, int count) {
			// Records the count, the support ids and the messages; the other arrays are ignored.
			record("event", count, Arrays.toString(Arrays.copyOf(supportId, count)), Arrays.toString(Arrays.copyOf(message, count)));
		}

		@Implementation
		protected void nativeGetSaleSettingParse(ByteBuffer buffer) {
			StringBuilder text = new StringBuilder();
			// Reads an int at byte 0, longs at 4 and 12, and ints at 20 and 24, then two-byte
			// chars from 28 up to a zero char, all in the buffer's own byte order. "Sale" takes
			// bytes 28 to 35, with the terminator at 36.
			for (int i = 28; buffer.getChar(i) != 0; i += 2) {
				text.append(buffer.getChar(i));
			}
			record("sale", buffer.getInt(0), buffer.getLong(4), buffer.getLong(12), buffer.getInt(20), buffer.getInt(24), text);
		}

		@Implementation
		protected static void ConfirmToAliveNative(int index, int count, boolean ok) {
			record("ConfirmToAliveNative", index, count, ok);
		}

		@Implementation
		protected static void ConfirmToAliveNativePre(String sku) {
			record("ConfirmToAliveNativePre", sku);
		}

		@Implementation
		protected static void boughtToxin(String sku) {
			record("boughtToxin", sku);
		}

		@Implementation
		protected static void consumeFailed(String sku) {
			record("consumeFailed", sku);
		}

		@Implementation
		protected static void enterMigrationPassword(boolean ok, String[] fields) {
			record("enterMigrationPassword", ok, Arrays.toString(fields));
		}

		@Implementation
		protected static void enterReferralCode(boolean ok, String code) {
			record("enterReferralCode", ok, code);
		}

		@Implementation
		protected static void enterSearchNickname(boolean ok, String nickname) {
			record("enterSearchNickname", ok, nickname);
		}

		@Implementation
		protected static void NativeCloseEventForm() {
			record("NativeCloseEventForm");
		}

		@Implementation
		protected static void notifyMusicCompletion(int soundId) {
			record("notifyMusicCompletion", soundId);
		}
	}

	@Implements(MelvinorRenderer.class)
	public static class Renderer {
		@Implementation
		protected static void createGame(Class platform, int width, int height) {
			// Records the platform class's simple name, not the class object.
			record("createGame", platform.getSimpleName(), width, height);
		}

		@Implementation
		protected static void render(int delta) {
			record("render", delta);
		}
	}

	@Implements(URLManager.class)
	public static class Requests {
		@Implementation
		protected static void NewRequestServerCallback(boolean success, byte[] xml, int size, int whichURL, long pointer) {
			// Decodes only the first size bytes; a null xml is recorded as null.
			record("server", success, xml == null ? null : new String(xml, 0, size), whichURL, pointer);
		}

		@Implementation
		protected static void NewRequestCallback(byte[] xml, int size) {
			// NUL separators are shown as '|' so each record stays one readable line.
			record("line", new String(xml, 0, size).replace('\0', '|'));
		}
	}
}
