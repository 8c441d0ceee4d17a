/*
 * Turns raw accelerometer readings into smoothed integer tilt values and pushes them to the game
 * activity. The constructor records the display rotation and the sensor service. startListening
 * resets the filter state and registers for the first accelerometer found. After that,
 * onSensorChanged blends each event into the running filtered values, maps them to integers and
 * passes them to SnoopysStreetFairActivity.notifyAccelerometer. stopListening unregisters the
 * listener.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import java.util.List;

/**
 * Listens to accelerometer events and passes the filtered values on to the game.
 */

public class AccelerometerListener implements SensorEventListener {

	int rotation;
	float lastX;
	float lastY;
	float lastZ;

	float filterFactor;
	float inverseFilterFactor;

	float filteredX;
	float filteredY;
	float filteredZ;

    boolean firstReading;
    
    private SensorManager sensorManager;

	public AccelerometerListener(Activity main) {

		// Rotation is read only here, so a rotation change after construction is not seen by the
		// mapping in onSensorChanged.
		rotation = main.getWindowManager().getDefaultDisplay()
				.getRotation();

		sensorManager = (SensorManager) main
				.getSystemService(Context.SENSOR_SERVICE);

	}

	public void stopListening() {
		sensorManager.unregisterListener(this);
	}

	public void startListening(float filterFactor) {
		lastX = 0f;
		lastY = 0f;
		lastZ = 0f;

		this.filterFactor = filterFactor;
		// filterFactor is the weight of each new reading and the old filtered value keeps the
		// rest; e.g. a factor of 0.1 leaves 0.9 for the old value.
		inverseFilterFactor = 1f - filterFactor;

		filteredX = 0f;
		filteredY = 0f;
		filteredZ = 0f;
		// With firstReading set, the next event seeds the filter instead of being blended with the
		// zeros above.
		firstReading = true;

		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered and no events arrive.
		if (sensors.size() > 0) {
			Sensor sensor = sensors.get(0);
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int accelerometerX;
		int accelerometerY;
		int accelerometerZ;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (!firstReading) {
				// Exponential smoothing: with factor 0.1, filteredX 0 and a reading of 9.8,
				// filteredX becomes 0.98.
				filteredX = event.values[0] * filterFactor + filteredX
						* inverseFilterFactor;
				filteredY = event.values[1] * filterFactor + filteredY
						* inverseFilterFactor;
				filteredZ = event.values[2] * filterFactor + filteredZ
						* inverseFilterFactor;

				// With ROTATION_0 the X output follows the Y axis; e.g. filteredY 1.0 gives 340 -
				// 100 = 240, and filteredX 0.5 gives a Y output of 80. Any other rotation drives X
				// from the X axis and negates Y.
				if (rotation == Surface.ROTATION_0) {
					// device in normal orientation
					accelerometerX = 340 + (int) (-100 * filteredY);
					accelerometerY = (int) (160 * filteredX);
					accelerometerZ = (int) (-100 * filteredZ);
				} else {
					accelerometerX = 340 + (int) (-100 * filteredX);
					accelerometerY = (int) (-160 * filteredY);
					accelerometerZ = (int) (-100 * filteredZ);
				}
				SnoopysStreetFairActivity.notifyAccelerometer(accelerometerX,
						accelerometerY, accelerometerZ);
			} else {
				// The first event only seeds the filter, so it produces no notify call.
				firstReading = false;
				filteredX = event.values[0];
				filteredY = event.values[1];
				filteredZ = event.values[2];
			}

			lastX = event.values[0];
			lastY = event.values[1];
			lastZ = event.values[2];
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int newAccuracy) {

	}

}
