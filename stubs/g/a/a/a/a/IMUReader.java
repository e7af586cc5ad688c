/*
 * Stand-in for the SenseTime SLAM sample's sensor reader (proprietary, on no registry): it reads
 * linear acceleration, gyroscope, rotation vector and gravity from the device's SensorManager.
 */
package g.a.a.a.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class IMUReader implements SensorEventListener {
    public static class Sample {
        public float[] values;
        public double timestamp;

        public Sample() {
        }

        Sample(float[] values, double timestamp) {
            this.values = values.clone();
            this.timestamp = timestamp;
        }
    }

    public boolean started;
    private final SensorManager sensorManager;
    private final List<Sample> accelerations = new ArrayList<>();
    private final List<Sample> gyroscopes = new ArrayList<>();
    private Sample rotation;
    private Sample gravity;

    public IMUReader(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startSensors() {
        if (sensorManager != null) {
            register(Sensor.TYPE_LINEAR_ACCELERATION);
            register(Sensor.TYPE_GYROSCOPE);
            register(Sensor.TYPE_ROTATION_VECTOR);
            register(Sensor.TYPE_GRAVITY);
        }
        started = true;
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
    }

    /** Moves the samples taken up to timestamp into the given lists and copies the latest attitude. */
    public synchronized void collectSamples(List<Sample> linearAccelerations, List<Sample> gyros,
                                            Sample rotationSample, Sample gravitySample, double timestamp) {
        drain(accelerations, linearAccelerations, timestamp);
        drain(gyroscopes, gyros, timestamp);
        if (rotation != null) {
            rotationSample.values = rotation.values.clone();
            rotationSample.timestamp = rotation.timestamp;
        }
        if (gravity != null) {
            gravitySample.values = gravity.values.clone();
            gravitySample.timestamp = gravity.timestamp;
        }
    }

    private static void drain(List<Sample> from, List<Sample> to, double timestamp) {
        while (!from.isEmpty() && from.get(0).timestamp <= timestamp) {
            to.add(from.remove(0));
        }
    }

    /** Trims both lists to the same length, so the i-th acceleration pairs with the i-th gyroscope sample. */
    public void alignSamples(List<Sample> linearAccelerations, List<Sample> gyros) {
        int n = Math.min(linearAccelerations.size(), gyros.size());
        while (linearAccelerations.size() > n) {
            linearAccelerations.remove(0);
        }
        while (gyros.size() > n) {
            gyros.remove(0);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        Sample sample = new Sample(event.values, event.timestamp / 1e9);
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
                accelerations.add(sample);
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroscopes.add(sample);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                rotation = sample;
                break;
            case Sensor.TYPE_GRAVITY:
                gravity = sample;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
