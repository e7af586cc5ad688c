/*
 * Turns accelerometer readings into one of four orientations, 0, 90, 180 or 270, and tells
 * registered listeners when it changes. start and stop register and unregister the sensor
 * callback, guarded by a flag so that repeated calls do nothing. Readings arrive on the anonymous
 * listener, which updates the orientation field and calls every listener only on an actual change.
 */
package com.linecorp.yuki.dlkit.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public final class OrientationMonitor {
    private SensorManager sensorManager = null;
    private boolean started = false;
    /**
     * Holds each distinct listener once; null entries are skipped when notifying.
     */
    private List<OnOrientationChangedListener> listeners = new ArrayList<>();
    /**
     * Last reported orientation in degrees; starting at 90 means a first reading with a dominant
     * positive y sends no callback.
     */
    private int orientation = 90;
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public final void onSensorChanged(SensorEvent event) {
            if ( event.sensor.getType() != Sensor.TYPE_ACCELEROMETER ) return;

            float gX = event.values[0];
            float gY = event.values[1];

            // Readings with both axes within 3.0 m/s^2, such as a device lying flat, are ignored
            // and the last orientation is kept.
            if ( Math.abs(gX) <= 3.0f && Math.abs(gY) <= 3.0f ) return;

            // The stronger axis decides: gX = -6 with gY = 4 gives 180, and gX = 2 with gY = 7
            // gives 90.
            if ( Math.abs(gX) > Math.abs(gY) ) {
                if ( gX>0 ) {
                    if ( orientation != 0 ) {
                        orientation = 0;
                        for ( OrientationMonitor.OnOrientationChangedListener l : listeners ) {
                            if ( null != l )
                                l.onOrientationChanged(orientation);
                        }
                    }
                } else {
                    if ( orientation != 180 ) {
                        orientation = 180;
                        for ( OrientationMonitor.OnOrientationChangedListener l : listeners ) {
                            if ( null != l )
                                l.onOrientationChanged(orientation);
                        }
                    }
                }
            } else {
                if ( gY>0 ) {
                    if ( orientation != 90 ) {
                        orientation = 90;
                        for ( OrientationMonitor.OnOrientationChangedListener l : listeners ) {
                            if ( null != l )
                                l.onOrientationChanged(orientation);
                        }
                    }
                } else {
                    if ( orientation != 270 ) {
                        orientation = 270;
                        for ( OrientationMonitor.OnOrientationChangedListener l : listeners ) {
                            if ( null != l )
                                l.onOrientationChanged(orientation);
                        }
                    }
                }
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
            /* nothing to do */
        }
    };

    public OrientationMonitor(Context ctx) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void start() {
        if ( started ) return;
        started = true;
        // Readings arrive at the normal sensor rate, and only between start and stop.
        sensorManager.registerListener( sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL );
    }
    public final void stop() {
        if ( !started ) return;
        started = false;
        sensorManager.unregisterListener(sensorListener);
    }

    public final void addListener(OnOrientationChangedListener listener) {
        // contains uses equals, so adding the same listener twice keeps a single entry.
        if ( !listeners.contains(listener) ) listeners.add(listener);
    }

    public static interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }
}
