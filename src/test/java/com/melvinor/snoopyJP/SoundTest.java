/*
 * Checks the sound layer: effects and music played through Robolectric's MediaPlayer, and the game
 * switching sound off while paused or resumed behind a lock screen. Before each test, the
 * ExpansionTest helper writes the expansion files, then the game is started and sound initialised;
 * after each test, the helper restores what it changed. Time moves only by idling the main looper,
 * so a 300 ms source ends after 300 ms of looper time.
 */
package com.melvinor.snoopyJP;

import android.app.KeyguardManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, ScreensEngine.Sound.class })
public class SoundTest {

	// ExpansionTest is used as a helper object for writing and restoring the files, not run as a
	// test.
	final ExpansionTest expansion = new ExpansionTest();

	@Before
	public void declareTheSounds() throws Exception {
		// Robolectric's MediaPlayer plays what it is told about: every source lasts 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The sounds come from the expansion files, as the store delivers them.
		expansion.writeExpansionFiles(false);
		Engine.start();
		CC_Android.fromNative_initSound(0, 0, false);
	}

	@After
	public void expansionGone() {
		expansion.restore();
	}

	static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// The list is raw because the channel lists are read straight from CC_Android, and each
	// element is cast to SoundChannel to reach its player.
	static MediaPlayer player(java.util.List channels, int i) {
		return ((SoundChannel) channels.get(i)).player;
	}

	@Test
	public void effectsPlayEndStopAndMakeRoomByChannel() {
		CC_Android.fromNative_loadEffect(3, "se_button.ogg");
		assertTrue(CC_Android.fromNative_startEffect(3, 1));
		idleFor(0);
		assertTrue(CC_Android.fromNative_isEffectPlaying(3));
		// The length is reported in seconds, so a 300 ms source gives 0.3.
		assertEquals(0.3f, CC_Android.fromNative_getEffectsLength(3), 0.001f);
		CC_Android.fromNative_setVolumeAllEffect(0.5f);
		assertEquals(0.5f, shadowOf(player(CC_Android.effectChannels, 0)).getLeftVolume(), 0f);
		// After 300 ms of looper time the effect has ended and no longer counts as playing.
		idleFor(300);
		assertFalse(CC_Android.fromNative_isEffectPlaying(3));
		for (int i = 0; i < 4; i++) {
			assertTrue(CC_Android.fromNative_startEffect(3, 1));
		}
		// Four starts fill four channels. A fifth start with 1 as the second argument is refused,
		// while the same effect with 2 is accepted.
		assertEquals(4, CC_Android.effectChannels.size());
		assertFalse(CC_Android.fromNative_startEffect(3, 1));
		assertTrue(CC_Android.fromNative_startEffect(3, 2));
		idleFor(0);
		CC_Android.fromNative_stopEffect(-1);
		assertFalse(CC_Android.fromNative_isEffectPlaying(3));
		CC_Android.fromNative_freeSound();
		assertTrue(CC_Android.effectChannels.isEmpty());
	}

	@Test
	public void musicPlaysPausesAndReportsItsEnd() {
		assertTrue(CC_Android.fromNative_loadMusic(1, "bgm_main.mp3"));
		assertTrue(CC_Android.fromNative_startMusic(1, 0, false));
		assertTrue(CC_Android.fromNative_isMusicPlaying(1));
		assertTrue(CC_Android.fromNative_setMusicVolume(1, 0.4f));
		assertEquals(0.4f, shadowOf(player(CC_Android.musicChannels, 0)).getLeftVolume(), 0f);
		assertTrue(CC_Android.fromNative_stopMusic(1));
		assertFalse(CC_Android.fromNative_isMusicPlaying(1));
		// Started with true, the music ends after 300 ms of looper time, and the engine is told
		// which music id ended.
		CC_Android.fromNative_startMusic(1, 0, true);
		idleFor(300);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("notifyMusicCompletion 1"));
		assertTrue(CC_Android.fromNative_unloadMusic(1));
		assertTrue(CC_Android.musicChannels.isEmpty());
	}

	@Test
	public void soundLoadsWithTheGameAndMutesWhileLeftOrLocked() {
		// launch returns the controller, so that pause and resume can be driven by the test.
		ActivityController<SnoopysStreetFairActivity> game = Engine.launch();
		Engine.await(() -> SnoopysStreetFairActivity.soundManager.running && CC_Android.fromNative_SoundsLoaded());
		Engine.calls.clear();
		game.pause();
		assertEquals("[setEnabled false]", Engine.calls.toString());
		KeyguardManager keyguard = game.get().getSystemService(KeyguardManager.class);
		// Restricted input mode makes the resume count as locked, and sound stays off through 4 s
		// of looper time. Once the lock is lifted, sound is back on within another 4 s.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		game.resume();
		idleFor(4000);
		assertTrue(game.get().lockedOnResume);
		assertFalse(Engine.calls.contains("setEnabled true"));
		shadowOf(keyguard).setinRestrictedInputMode(false);
		idleFor(4000);
		assertTrue(Engine.calls.contains("setEnabled true"));
		assertFalse(game.get().lockedOnResume);
	}
}
