/*
 * Turns accelerometer readings into one of four angles (0, 90, 180, 270) and tells every
 * registered OrientationListener when the angle changes. sensorListener only receives events once
 * it is registered with sensorManager for an accelerometer. The current angle starts at 90 and is
 * kept in orientation between events.
 */
package com.linecorp.yuki.handgesture.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public final class OrientationMonitor {

	public static interface OrientationListener {
		public void onOrientationChanged(int angle);
	}

	public SensorManager sensorManager = null;
	public boolean enabled = false;
	public List<OrientationListener> orientationListeners = new ArrayList<OrientationListener>();

	private int orientation = 90;

	public OrientationMonitor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public SensorEventListener sensorListener = new SensorEventListener() {
		public final void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];

				// When both |x| and |y| are 3 or below, the angle stays unchanged. Otherwise the
				// larger axis decides: x>0 gives 0, x<0 gives 180, y>0 gives 90, y<0 gives 270.
				// Example: x=-5, y=2 picks 180.
				if (Math.abs(x) > 3 || Math.abs(y) > 3) {
					if (Math.abs(x) > Math.abs(y)) {
						if (x > 0) {
							// Listeners are called only when the new angle differs from the stored
							// one, and null entries in the list are skipped.
							if (orientation != 0) {
								orientation = 0;
								for (OrientationListener listener : orientationListeners) {
									if (listener != null) {
										listener.onOrientationChanged(orientation);
									}
								}
							}
						} else {
							if (orientation != 180) {
								orientation = 180;
								for (OrientationListener listener : orientationListeners) {
									if (listener != null) {
										listener.onOrientationChanged(orientation);
									}
								}
							}
						}
					} else {
						if (y > 0) {
							if (orientation != 90) {
								orientation = 90;
								for (OrientationListener listener : orientationListeners) {
									if (listener != null) {
										listener.onOrientationChanged(orientation);
									}
								}
							}
						} else {
							if (orientation != 270) {
								orientation = 270;
								for (OrientationListener listener : orientationListeners) {
									if (listener != null) {
										listener.onOrientationChanged(orientation);
									}
								}
							}
						}

					}
				}
			}

		}

		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
