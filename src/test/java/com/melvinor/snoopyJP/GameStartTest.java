/*
 * Starts the activity through Engine.start and checks three things: the view tree it builds, the
 * renderer's hand-off to the engine, and that messages posted from a background thread reach the
 * main-thread handler in order. Engine records native calls as strings in Engine.calls, which the
 * tests search, printing the whole list when an assertion fails.
 */
package com.melvinor.snoopyJP;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, Engine.Renderer.class })
public class GameStartTest {

	// A GL10 whose every method does nothing and returns null, enough for the renderer callbacks
	// to run with no GL context.
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	@Test
	public void startsWithMainLayoutGameViewAndSplash() {
		SnoopysStreetFairActivity activity = Engine.start();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(SnoopysStreetFairActivity.mainLayout, content.getChildAt(0));
		assertSame(SnoopysStreetFairActivity.mainLayout, SnoopysStreetFairActivity.gameView.getParent());
		assertSame(SnoopysStreetFairActivity.mainLayout, SnoopysStreetFairActivity.splashImage.getParent());
		assertNotNull(SnoopysStreetFairActivity.splashImage.getDrawable());
	}

	@Test
	public void surfaceHandsThePlatformClassAndScreenToTheEngine() {
		Engine.start();
		MelvinorRenderer renderer = SnoopysStreetFairActivity.gameView.renderer;
		renderer.onSurfaceCreated(GL, null);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("createGame CC_Android "
				+ GameView.screenWidth + " " + GameView.screenHeight));
		// Advancing the main looper clock by 16 ms makes the next frame report an elapsed time of
		// 16.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		renderer.onDrawFrame(GL);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("render 16"));
	}

	@Test
	public void runSystemThreadFromAnotherThreadReachesTheHandler() throws Exception {
		Engine.start();
		// Three messages come from a thread other than the UI thread, each saving the key "order"
		// with values 1 to 3.
		Thread engine = new Thread(() -> {
			for (long i = 1; i <= 3; i++) {
				Bundle bundle = new Bundle();
				bundle.putString("key", "order");
				bundle.putLong("data", i);
				SnoopysStreetFairActivity.runSystemThread(12352, bundle);
			}
		});
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The saved value is 3 only if all three messages arrived and the last ran last.
		assertEquals(3, SnoopysStreetFairActivity.optionsPrefs.getLong("order", 0));
	}
}
