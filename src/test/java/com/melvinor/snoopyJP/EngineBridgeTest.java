/*
 * Checks the CC_Android calls that the engine makes into Java, with Engine's GameActivity shadow
 * replacing the activity's native methods. Covered are options, files, dates, device facts,
 * hashes, JSON handed back to the engine, the clipboard and the screenshot. Each test first starts
 * the activity through Engine.start. Where a result comes through the main looper, the test waits
 * with Engine.await or idles the looper before asserting.
 */
package com.melvinor.snoopyJP;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class })
public class EngineBridgeTest {

	@Test
	public void optionsAreStoredAndReadBack() {
		Engine.start();
		CC_Android.fromNative_CCOptionsSetBool("sound", true);
		CC_Android.fromNative_CCOptionsSetInt("level", 7);
		CC_Android.fromNative_CCOptionsSetString("name", "snoopy");
		Bundle flag = new Bundle();
		flag.putString("key", "tutorial");
		flag.putBoolean("data", true);
		// The Bundle carries the option name in key and its value in data; the await below holds
		// until tutorial reads back true.
		SnoopysStreetFairActivity.runSystemThread(12348, flag);
		Engine.await(() -> "snoopy".equals(CC_Android.fromNative_CCOptionsGetStringJava("name", null))
				&& CC_Android.fromNative_CCOptionsGetBool("tutorial", false));

		assertTrue(CC_Android.fromNative_CCOptionsGetBool("sound", false));
		assertEquals(7, CC_Android.fromNative_CCOptionsGetInt("level", 0));
		assertEquals("snoopy", new String(CC_Android.fromNative_CCOptionsGetString("name", null)));
		// A missing string comes back as a single zero byte, not null.
		assertArrayEquals(new byte[] { 0 }, CC_Android.fromNative_CCOptionsGetString("missing", null));
	}

	@Test
	public void storedValuesComeBackWhole() {
		Engine.start();
		CC_Android.fromNative_CCOptionsSetFloat("volume", 0.25f);
		CC_Android.fromNative_CCOptionsSetUInt("expires_in", 70000);
		// 5e9 exceeds any 32-bit int, so this checks that the value comes back whole.
		CC_Android.fromNative_CCOptionsSetUInt64("a", 5e9);
		CC_Android.fromNative_CCOptionsSetUInt64("b", 7);
		// Waits until the uint reads back nonzero, the sign that the stored values are readable.
		Engine.await(() -> CC_Android.fromNative_CCOptionsGetUInt("expires_in", 0) != 0);
		assertEquals(0.25f, CC_Android.fromNative_CCOptionsGetFloat("volume", 1f), 0);
		assertEquals(70000, CC_Android.fromNative_CCOptionsGetUInt("expires_in", 0));
		assertEquals(5e9, CC_Android.fromNative_CCOptionsGetUInt64("a", 0), 0);
		assertEquals(7, CC_Android.fromNative_CCOptionsGetUInt64("b", 0), 0);

		assertTrue(CC_Android.fromNative_fileWrite("log.dat", 0, 3, "abc".getBytes()));
		// Appends three bytes at offset 3, right after the three written first, so the file reads
		// abcdef.
		assertTrue(CC_Android.fromNative_fileAppend("log.dat", 3, 3, "def".getBytes()));
		assertEquals("abcdef", new String(CC_Android.fromNative_fileRead("log.dat")));

		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// Asia/Tokyo is 32400 seconds ahead of UTC, and the result matches seconds since 1970
			// minus that, within one second.
			assertEquals(CC_Android.fromNative_CCSecondsSince1970() - 32400, CC_Android.fromNative_GetGMTOffset(), 1);
		} finally {
			// Restores the JVM's default zone so later tests are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gameFilesFollowTheNameRules() throws Exception {
		SnoopysStreetFairActivity activity = Engine.start();
		// Writes 3 of the 4 given bytes, so the size and content below are 3 bytes.
		assertTrue(CC_Android.fromNative_fileWrite("save.dat", 0, 3, new byte[] { 1, 2, 3, 4 }));
		assertTrue(CC_Android.fromNative_doesFileExist("save.dat"));
		assertEquals(3, CC_Android.fromNative_fileGetSize("save.dat"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, CC_Android.fromNative_fileRead("save.dat"));
		CC_Android.fromNative_fileRename("save.dat", "moved.dat");
		assertArrayEquals(new byte[] { 1, 2, 3 }, CC_Android.fromNative_fileRead("moved.dat"));
		assertTrue(CC_Android.fromNative_fileDelete("moved.dat"));

		// A file under the app's external assets folder is also found by its bare name.
		File external = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/assets");
		external.mkdirs();
		Files.write(new File(external, "map.cct.mid").toPath(), new byte[] { 4, 5 });
		assertEquals(2, CC_Android.fromNative_fileGetSize("map.cct.mid"));
		assertArrayEquals(new byte[] { 4, 5 }, CC_Android.fromNative_fileRead("map.cct.mid"));

		// The answers for a missing file are false, -1, null and false.
		assertFalse(CC_Android.fromNative_doesFileExist("missing.dat"));
		assertEquals(-1, CC_Android.fromNative_fileGetSize("missing.dat"));
		assertNull(CC_Android.fromNative_fileRead("missing.dat"));
		assertFalse(CC_Android.fromNative_fileDelete("missing.dat"));
	}

	@Test
	public void delayedSaveWritesTheEnginesBytes() {
		Engine.start();
		Engine.saveData = new byte[] { 5, 0, 7 };
		CC_Android.fromNative_fileWriteDelay("ignored", 0, 3, new byte[3]);
		// True while a delayed save is pending.
		assertTrue(CC_Android.fromNative_syncSavedataFlag(false));
		// After 500 ms of looper time the engine's bytes have been written and the flag is
		// cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertArrayEquals(new byte[] { 5, 0, 7 }, CC_Android.fromNative_fileRead("player_data.dat"));
		assertFalse(CC_Android.fromNative_syncSavedataFlag(false));

		// An all-zero save is not written.
		Engine.saveData = new byte[] { 0, 0, 0 };
		CC_Android.fromNative_fileWriteDelay("ignored", 0, 3, new byte[3]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertArrayEquals(new byte[] { 5, 0, 7 }, CC_Android.fromNative_fileRead("player_data.dat"));
	}

	@Test
	public void datesConvertBothWays() {
		Engine.start();
		long seconds = CC_Android.fromNative_to1970Offset((short) 2024, (short) 2, (short) 29, (short) 23, (short) 59, (short) 1);
		// 1709218741 is 2024-02-29 14:59:01 UTC, nine hours before the given wall time, so the
		// fields are read as a time nine hours ahead of UTC. The reverse call gives the same six
		// fields back.
		assertEquals(1709218741L, seconds);
		assertArrayEquals(new int[] { 2024, 2, 29, 23, 59, 1 }, CC_Android.fromNative_from1970Offset(seconds));
		assertEquals(6, CC_Android.fromNative_GetDate().length);
		assertEquals(99, CC_Android.fromNative_GetDateGMT(6));
		assertTrue(CC_Android.fromNative_GetDateGMT(0) >= 2024);
		// Time 0 formats to a text in 1970.
		assertTrue(new String(CC_Android.fromNative_GetFormattedDateAndTime(0)).contains("1970"));
		// Milliseconds divided by 1000 agree with the seconds call within one second.
		assertEquals(CC_Android.fromNative_getCurrentTime() / 1000, CC_Android.fromNative_CCSecondsSince1970(), 1);
	}

	@Test
	public void deviceFactsAreFilledAtStart() {
		// Granted before start so that the device id set below can be read when the activity
		// gathers device facts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		Engine.start();
		assertEquals("356938035643809", new String(CC_Android.fromNative_GetIMEI()));
		// The device id comes back as 36 bytes.
		assertEquals(36, CC_Android.fromNative_GetDeviceID().length);
		assertTrue(CC_Android.fromNative_GetAndroidID().length > 0);
		assertTrue(CC_Android.fromNative_AdIDString().length > 0);
		int[] size = CC_Android.fromNative_GetDisplaySize(0);
		assertEquals(SnoopysStreetFairActivity.screenWidth, size[0]);
		assertEquals(SnoopysStreetFairActivity.screenHeight, size[1]);
		// a large screen not in the device table takes its first entry's touch offset, as the log says
		SnoopysStreetFairActivity.screenWidth = 1280;
		SnoopysStreetFairActivity.screenHeight = 800;
		assertEquals(-150, CC_Android.fromNative_GetDisplaySize(0)[3]);
		assertEquals(2, CC_Android.fromNative_GetMemorySize().length);
		assertEquals(CC_Android.fromNative_Connected(), SnoopysStreetFairActivity.isConnected());
	}

	@Test
	public void hashesAreHexDigests() {
		Engine.start();
		// The known MD5 of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new String(CC_Android.fromNative_MD5String("abc")));
		// With length 2 only "ab" is hashed, giving the MD5 of "ab".
		assertEquals("187ef4436122d1cc2f40dc2b92f0eba0", new String(CC_Android.fromNative_MD5Data("abc".getBytes(), 2)));
	}

	@Test
	public void serverDataIsHandedToTheEngine() {
		Engine.start();
		// The values are nested JSON strings: entry gives 1 and 2, vip gives 3 and 4, and all four
		// are recorded together as one entry line.
		CC_Android.fromNative_GetEntryParse("{\"entry\":\"{\\\"rwd_jalnedor\\\":1,\\\"get_jalnedor\\\":2}\",\"vip\":\"{\\\"flg\\\":3,\\\"rk\\\":4}\"}");
		// An entry with no values records nothing, so calls holds a single line.
		CC_Android.fromNative_GetEntryParse("{\"entry\":\"{}\"}");
		assertEquals("[entry [1, 2, 3, 4]]", Engine.calls.toString());

		Engine.calls.clear();
		String event = "{\"supportid\":\"%d\",\"category\":\"1\",\"item_id\":\"2\",\"place\":\"3\",\"quantity\":\"4\",\"message\":\"m%d\"}";
		// Two event objects give a count of 2, in the order a then b.
		CC_Android.fromNative_GetEventValueParse("{\"a\":" + String.format(event, 10, 10) + ",\"b\":" + String.format(event, 20, 20) + "}");
		assertEquals("event 2 [10, 20] [m10, m20]", Engine.calls.get(Engine.calls.size() - 1));
		Engine.calls.clear();
		// An event holding only a supportid records nothing.
		CC_Android.fromNative_GetEventValueParse("{\"a\":{\"supportid\":\"1\"}}");
		assertTrue(Engine.calls.isEmpty());

		CC_Android.fromNative_SaleSettingParse("{\"GameSettingFair\":{\"ID\":\"5\",\"StartTime\":\"100\",\"EndTime\":\"200\","
				+ "\"Info\":{\"Flg\":\"1\",\"ItemID\":\"42\",\"Text\":\"Sale\"}}}");
		// An empty fair object records nothing, leaving only the first sale line.
		CC_Android.fromNative_SaleSettingParse("{\"GameSettingFair\":{}}");
		assertEquals("[sale 5 100 200 1 42 Sale]", Engine.calls.toString());
	}

	@Test
	public void clipboardPlayerNamesAndScreenshot() throws Exception {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_CopyToClipboard("friend code");
		// The copy reaches the clipboard only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("friend code", clipboard.getText().toString());

		CC_Android.fromNative_SetPNameArr(1, "Lucy");
		assertEquals("Lucy", CC_Android.playerNames[1]);

		// The bytes are written as they are to the screenshot file in the public pictures folder.
		CC_Android.fromNative_TakeScreenshot(new byte[] { 7, 7 });
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/SnoopyStreetFairFlower.png");
		assertArrayEquals(new byte[] { 7, 7 }, Files.readAllBytes(picture.toPath()));
	}
}
