/*
 * Turns accelerometer readings into shake callbacks for a subclass. resume registers the handler
 * with the default accelerometer at game rate, and each reading's length is divided by standard
 * gravity to give a value in g. A reading above the threshold calls onShake, then blocks further
 * calls for SHAKE_INTERVAL. pause unregisters the handler. mNextShakeTime is the only state, and
 * it carries over between readings.
 */
package com.brarezo.snakespuzzles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and calls onShake for a strong jolt over gravity, not more than
 * once per SHAKE_INTERVAL.
 */
public abstract class ShakeHandler implements SensorEventListener {

	/** Acceleration, in g, that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2.5f;
	/**
	 * Minimum gap, in milliseconds of uptime, between two onShake calls.
	 */
	private static final long SHAKE_INTERVAL = 1000;

	/**
	 * Uptime before which no shake is reported; it starts at 0, so the first strong reading always
	 * counts.
	 */
	private long mNextShakeTime;

	protected abstract void onShake();

	public void resume(Context context) {
		final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, resume throws and registers nothing.
		if (accelerometer == null) {
			throw new UnsupportedOperationException("No accelerometer");
		}
		manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: a reading of (30, 0, 9.81) gives sqrt(996) / 9.81, about 3.2 g, which is a
		// shake. A reading of (5, 0, 9.81) gives about 1.1 g, and a device at rest gives 1 g.
		final double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		final long now = SystemClock.uptimeMillis();
		if (g > SHAKE_THRESHOLD && now >= mNextShakeTime) {
			// The next allowed time is set before onShake runs, so further strong readings from
			// the same jolt within the next second are dropped.
			mNextShakeTime = now + SHAKE_INTERVAL;
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
