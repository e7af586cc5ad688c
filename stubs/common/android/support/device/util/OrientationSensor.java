/*
 * Stand-in for an outside device-orientation helper that is on no registry. Callers register
 * sensorListener on sensorManager for the accelerometer; the listener turns gravity into the
 * device's rotation in quarter turns and keeps it in currentRotation.
 */
package common.android.support.device.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor {
    public enum DeviceRotation {
        Deg0(0),
        Deg90(90),
        Deg180(180),
        Deg270(270);

        public final int degrees;

        DeviceRotation(int degrees) {
            this.degrees = degrees;
        }

        /** The rotation for a value in degrees; other values give Deg0. */
        public static DeviceRotation fromValue(int degrees) {
            for (DeviceRotation rotation : values()) {
                if (rotation.degrees == degrees) {
                    return rotation;
                }
            }
            return Deg0;
        }
    }

    public static volatile DeviceRotation currentRotation = DeviceRotation.Deg0;

    public final SensorManager sensorManager;
    public DeviceRotation defaultRotation = DeviceRotation.Deg0;
    public boolean started;

    public final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            // The axis that carries most of gravity tells which edge points down.
            if (Math.abs(x) > Math.abs(y)) {
                currentRotation = x > 0 ? DeviceRotation.Deg0 : DeviceRotation.Deg180;
            } else {
                currentRotation = y > 0 ? DeviceRotation.Deg90 : DeviceRotation.Deg270;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
