/*
 * Turns accelerometer events into a shake gesture. A jolt is a change of more than 10 in the
 * summed axis readings. Three jolts, each less than 300 ms after the last and within 400 ms of the
 * first, call the listener once and then reset the state.
 */
package com.drasaria.lockapps;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

	private static final int SHAKE_THRESHOLD = 10;
	private static final int SHAKE_COUNT = 3;
	private static final int SHAKE_INTERVAL_MS = 300;
	private static final int SHAKE_WINDOW_MS = 400;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	private int shakeCount = 0;

	private long firstShakeTime = 0;
	private long lastShakeTime;

	private ShakeDetector.ShakeListener listener;

	public void setListener(ShakeDetector.ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float sum = x + y + z;
		// The baseline is zero after a reset, so the first jolt is judged on the raw sum; for
		// example, a sum of 12 minus 0 passes.
		if (Math.abs(sum - lastX - lastY - lastZ) > SHAKE_THRESHOLD) {
			long now = System.currentTimeMillis();

			if (firstShakeTime == 0) {
				firstShakeTime = now;
				lastShakeTime = now;
			}

			long deltaT = now - lastShakeTime;
			// The first jolt sets both times to now, so its gap is 0 and it counts. A gap of 300
			// ms or more clears the state, and that jolt is not counted.
			if (deltaT < SHAKE_INTERVAL_MS) {
				lastShakeTime = now;
				shakeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				// Jolts at 0, 150 and 300 ms give a count of 3 at 300 ms, under 400, so the
				// listener fires, and it must be set beforehand. A third jolt after 400 ms fires
				// nothing until a long gap resets the state.
				if (shakeCount >= SHAKE_COUNT && now - firstShakeTime < SHAKE_WINDOW_MS) {
					listener.onShake();
					resetShake();
				}
			} else {
				resetShake();
			}
		}
	}

	private void resetShake() {
		firstShakeTime = 0;
		shakeCount = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
		lastShakeTime=0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface ShakeListener {
		public void onShake();
	}
}
