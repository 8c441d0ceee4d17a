/*
 * Feeds touches, a synthetic press, accelerometer readings and frame ticks into the started game,
 * then checks the native calls that Engine records. Touches and the synthetic press reach the
 * engine asynchronously, so those tests poll with Engine.await before reading the record. The
 * infobar test builds a scrolling ticker through a posted message and then drives the renderer
 * frame by frame.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, Engine.Renderer.class })
public class InputTest {

	// One pointer per x,y pair, with ids counting up from 0. An odd trailing value is dropped by
	// the integer division.
	private static MotionEvent event(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngine() {
		Engine.start();
		GameView view = SnoopysStreetFairActivity.gameView;
		// Set here and awaited until false, which marks the touch sequence as handled before the
		// record is read.
		SnoopysStreetFairActivity.retryEnabled = true;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 11, 21, 50, 60, 90, 90));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 12, 22));
		Engine.await(() -> !SnoopysStreetFairActivity.retryEnabled);
		// The three-pointer move is recorded for its first two pointers only, each with its
		// pointer index.
		assertEquals("[mouseDown 10.0 20.0, mouseMoves 11.0 21.0 0, mouseMoves 50.0 60.0 1, mouseUp 12.0 22.0]",
				Engine.calls.toString());
	}

	@Test
	public void syntheticPressClearsPendingTouchesAndLiftsOffTheUiThread() {
		Engine.start();
		// Stale pending touches are planted so the press can be seen clearing them.
		SnoopysStreetFairActivity.touchCount = 2;
		SnoopysStreetFairActivity.touchCoords[0] = 4;
		Bundle press = new Bundle();
		press.putFloat("x", 5);
		press.putFloat("y", 6);
		SnoopysStreetFairActivity.runSystemThread(12364, press);
		Engine.await(() -> Engine.called("mouseUp 5.0 6.0"));
		assertEquals(0, SnoopysStreetFairActivity.touchCount);
		assertEquals(0, SnoopysStreetFairActivity.touchCoords[0], 0);
	}

	@Test
	public void accelerometerIsFilteredUntilSwitchedOff() {
		SnoopysStreetFairActivity activity = Engine.start();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(sensor);
		// Three readings go in while the sensor is on, with a filter factor of 0.5. Two
		// notifications come out, and none after switching off.
		CC_Android.fromNative_SetAccelerometerSensor(true, 0.5f);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, 0 }).build());
		SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[] { 1, 2, 3 }).build();
		shadow.sendSensorEventToListeners(event);
		shadow.sendSensorEventToListeners(event);
		CC_Android.fromNative_SetAccelerometerSensor(false, 0);
		// Switching off unregisters the listener, so the reading after it adds nothing.
		assertFalse(shadow.hasListener(SnoopysStreetFairActivity.accelerometerListener));
		shadow.sendSensorEventToListeners(event);
		assertEquals("[notifyAccelerometer 240 80 -150, notifyAccelerometer 190 120 -225]", Engine.calls.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framesScrollTheShowingInfobar() {
		Engine.start();
		Bundle bar = new Bundle();
		bar.putBoolean("enableflag", true);
		// Four copies of the text are far wider than the 100-wide bar, leaving room to scroll.
		bar.putString("text", "Welcome to the fair! New flowers are in the shop today, come and see them all. ".repeat(4));
		bar.putString("tapURL", "http://127.0.0.1/");
		bar.putInt("width", 100);
		bar.putInt("height", 10);
		// This message with enableflag set builds the ticker once the main looper idles, as the
		// scrollView check shows.
		SnoopysStreetFairActivity.runSystemThread(13051, bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CC_Android.activity.scrollView != null);

		MelvinorRenderer renderer = SnoopysStreetFairActivity.gameView.renderer;
		renderer.onSurfaceCreated(GameStartTest.GL, null);
		// Five frames 100 ms apart on the main looper clock drive the ticker. The final 500 ms
		// idle lets any posted scroll work run before the offset is read.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			renderer.onDrawFrame(GameStartTest.GL);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(CC_Android.activity.scrollView.getScrollX() > 0);
	}
}
