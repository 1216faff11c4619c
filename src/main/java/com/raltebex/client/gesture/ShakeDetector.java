/*
 * Detects shakes from accelerometer samples. The constructor registers the listener right away.
 * Each accepted sample is compared with the previous accepted one, and the change is divided by
 * the elapsed time. When the scaled speed reaches the threshold, the registered ShakeListener is
 * called, so setShakeListener must come before the first shake.
 */
package com.raltebex.client.gesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private Context context;
	private SensorManager sensorManager;
	private Sensor sensor;

	/**
	 * Samples arriving within 70 ms of the last accepted one are dropped without updating the
	 * stored axes.
	 */
	private static final int MIN_UPDATE_INTERVAL = 70;
	private static final int SHAKE_THRESHOLD = 3000;

	private long lastUpdateTime;
	private ShakeListener listener;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeDetector(Context context) {
		this.context = context;
		registerSensor();
	}

	/**
	 * If no sensor service or accelerometer exists, nothing is registered and no events arrive.
	 */
	public void registerSensor() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	public void setShakeListener(ShakeListener l) {
		this.listener = l;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event compares against a last time of zero, so its interval is huge and its
		// vector stays tiny.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;

		if (timeInterval < MIN_UPDATE_INTERVAL) {
			return;
		}

		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		// Change magnitude over milliseconds, scaled by 10000: a change of 21 over 70 ms gives 21
		// / 70 * 10000 = 3000, which just reaches the threshold.
		double vector = Math.sqrt(deltaX * deltaX + deltaY * deltaY
				+ deltaZ * deltaZ) / timeInterval * 10000;

		if (vector >= SHAKE_THRESHOLD) {
			listener.onShake();
		}
	}

	public interface ShakeListener {
		public void onShake();
	}

}
