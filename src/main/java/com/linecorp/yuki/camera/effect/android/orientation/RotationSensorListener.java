/*
 * Turns Android motion-sensor events into a smoothed orientation quaternion plus a heading angle
 * and hands both to an OrientationCallback. The constructor picks the game rotation vector on SDK
 * 18 and later, or the rotation vector before that; only if that is missing does it fall back to
 * the accelerometer and magnetometer pair. Rotation and accelerometer events are throttled to one
 * per 33 ms through the shared lastUpdateTime and written into rotationQuaternion.
 * publishOrientation then applies a yaw base fixed on the first usable event and a
 * display-dependent prefix rotation, mirrors the result for the front camera, smooths each
 * component and reports it. startListening must run before any events arrive, and stopListening or
 * reset empty the buffers and filters so the next readings re-seed them.
 */
package com.linecorp.yuki.camera.effect.android.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.linecorp.yuki.base.android.DebugLog;

import java.util.ArrayList;

public final class RotationSensorListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private Sensor rotationSensor = null;
    private Sensor accelSensor = null;
    private Sensor magneticSensor = null;
    private int accuracy;
    private RotationSensorListener.OrientationCallback listener;
    private final RotationSensorListener.DisplayState displayState;
    /**
     * Diagonal sign matrices, each its own inverse; publishOrientation applies one as remap · M ·
     * remap.
     */
    private float[] frontRemap;
    private float[] backRemap;
    /**
     * Timestamped histories capped at ten entries each. rotationSamples holds copies of rotation
     * quaternions, while accelSamples holds magnetometer readings.
     */
    private ArrayList<RotationSensorListener.RotationSample> rotationSamples;
    private ArrayList<RotationSensorListener.AccelSample> accelSamples;
    /**
     * One scalar filter per component, left null until the first reading seeds it with that
     * reading's value. Nulling or replacing these arrays forces a re-seed.
     */
    private KalmanFilter[] quaternionFilters;
    private KalmanFilter[] accelFilters;
    private KalmanFilter[] magnetFilters;
    /**
     * initialized guards the seeding of previousQuat, and offsetComputed guards the one-time base
     * computation in publishOrientation; reset clears both.
     */
    private boolean initialized;
    private boolean offsetComputed;
    private float[] remappedMatrix;
    private float[] rotationQuaternion;
    float[] initialEuler;
    float[] euler;
    float[] initialQuat;
    float[] orientation;
    boolean listening;
    float[] accelBuffer;
    /**
     * Last published orientation, used to keep successive quaternions in the same hemisphere.
     */
    float[] previousQuat;
    float[] tmpQuat;
    float[] tmpMatrix;
    /**
     * Rotation about z by the negated starting yaw, applied to every later sensor matrix.
     */
    float[] baseMatrix;
    float[] sensorMatrix;
    boolean wasFacingFront;
    /**
     * Shared by the rotation and accelerometer paths, both as the throttle clock and as the
     * timestamp of the next stored rotation sample.
     */
    long lastUpdateTime;
    /**
     * Copied into filters only when a filter is created, so changing them affects filters seeded
     * afterwards, not ones already running.
     */
    public static float quaternionNoise = 0.0003F;
    public static float accelNoise = 0.0003F;
    public static float magnetNoise = 0.0003F;

    public RotationSensorListener(RotationSensorListener.DisplayState displayState, Context context,
                                  RotationSensorListener.OrientationCallback listener) {
        this.rotationSensor = null;
        this.accelSensor = null;
        this.magneticSensor = null;
        this.frontRemap = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F};
        this.backRemap = new float[]{1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F};
        this.rotationSamples = new ArrayList<>();
        this.accelSamples = new ArrayList<>();
        this.quaternionFilters = new RotationSensorListener.KalmanFilter[4];
        this.accelFilters = new RotationSensorListener.KalmanFilter[3];
        this.magnetFilters = new RotationSensorListener.KalmanFilter[3];
        this.initialized = false;
        this.offsetComputed = false;
        this.remappedMatrix = new float[9];
        this.rotationQuaternion = new float[4];
        this.initialEuler = new float[3];
        this.euler = new float[3];
        this.initialQuat = new float[4];
        this.orientation = new float[4];
        this.listening = false;
        this.accelBuffer = new float[3];
        this.previousQuat = new float[4];
        this.tmpQuat = new float[4];
        this.tmpMatrix = new float[9];
        this.baseMatrix = new float[9];
        this.sensorMatrix = new float[9];
        this.wasFacingFront = false;
        this.lastUpdateTime = 0L;
        this.displayState = displayState;
        this.sensorManager = (SensorManager) context.getSystemService("sensor");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 18) {
            this.rotationSensor = this.sensorManager.getDefaultSensor(15);  // Sensor.TYPE_GAME_ROTATION_VECTOR
            DebugLog.log(
                    "RotationSensor",
                    "[sdk: " + sdk
                            + "] Try to get the sensor : TYPE_GAME_ROTATION_VECTOR");
        } else {
            this.rotationSensor = this.sensorManager.getDefaultSensor(11);  // Sensor.TYPE_ROTATION_VECTOR
            DebugLog.log("RotationSensor",
                    "[sdk: " + sdk + "] Try to get the sensor : TYPE_ROTATION_VECTOR");

        }

        // getDefaultSensor returns null when the device lacks that type, so the two fallback
        // sensors are looked up only then. Either of them may still be null, which startListening
        // checks.
        if (this.rotationSensor == null) {
            this.accelSensor = this.sensorManager.getDefaultSensor(1);  // Sensor.TYPE_ACCELEROMETER
            this.magneticSensor = this.sensorManager.getDefaultSensor(2);  // Sensor.TYPE_MAGNETIC_FIELD
            DebugLog.log("RotationSensor", "Try to get the sensor : TYPE_ACCELEROMETER & "
                    + "TYPE_MAGNETIC_FIELD");
        }

        // Seeds the facing flag so the first updateFacing call does not trigger a reset.
        this.wasFacingFront = displayState.isFacingFront();
        this.listener = listener;
    }

    /**
     * Registers whichever source the constructor found. If there is no rotation sensor and the
     * fallback pair is incomplete, it only logs and leaves listening false.
     */
    public final void startListening() {
        if (this.rotationSensor == null) {
            DebugLog.logWarning("RotationSensor", "Rotation vector sensor not " +
                    "available; will not provide orientation data.");
            if (this.accelSensor == null || this.magneticSensor == null) {
                DebugLog.logWarning("RotationSensor", "Acceleration or magnetic " +
                        "sensor not available; will not provide orientation data.");
                return;
            }

            // Rate 1 is the value of SENSOR_DELAY_GAME, the same rate the rotation branch names.
            this.sensorManager.registerListener(this, this.accelSensor, 1);
            this.sensorManager.registerListener(this, this.magneticSensor, 1);
            this.listening = true;
        } else {
            this.sensorManager
                    .registerListener(this, this.rotationSensor, SensorManager.SENSOR_DELAY_GAME);
            this.listening = true;
            DebugLog.logDebug("RotationSensor", "[+] RotationSensorEventListener" +
                    ".startListening");
        }
    }

    /**
     * Does nothing unless a start registered the listener. It then unregisters from every sensor,
     * empties both sample buffers and nulls every filter, so the next start re-seeds them.
     * offsetComputed and initialized stay set; only reset clears them.
     */
    public final void stopListening() {
        if (!this.listening) {
            return;
        }

        this.listening = false;
        this.sensorManager.unregisterListener(this);
        synchronized (this.rotationSamples) {
            this.rotationSamples.clear();
        }

        synchronized (this.accelSamples) {
            this.accelSamples.clear();
        }

        int i;
        synchronized (this.quaternionFilters) {
            for (i = 0; i < 4; ++i) {
                this.quaternionFilters[i] = null;
            }
        }

        synchronized (this.accelFilters) {
            for (i = 0; i < 3; ++i) {
                this.accelFilters[i] = null;
            }
        }

        synchronized (this.magnetFilters) {
            for (i = 0; i < 3; ++i) {
                this.magnetFilters[i] = null;
            }
        }

        DebugLog.logDebug("RotationSensor", "[-] RotationSensorEventListener.stopListening");
    }

    /**
     * Keeps the last accuracy reported by any registered sensor; onSensorChanged uses it as a
     * gate.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (this.accuracy != accuracy) {
            this.accuracy = accuracy;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (this.listener == null) {
            return;
        }

        // accuracy starts at 0, which is SENSOR_STATUS_UNRELIABLE, so every event is dropped until
        // onAccuracyChanged stores a nonzero value.
        if (this.accuracy == 0) {
            return;
        }

        boolean update;
        if (event.sensor == this.rotationSensor) {
            float[] values = event.values;
            update = false;

            // get-rotation-vector
            long now = System.currentTimeMillis();
            // With lastUpdateTime at 1000, an event at 1020 is ignored and one at 1033 is
            // converted, so at most about 30 updates a second reach publishOrientation.
            if (now - this.lastUpdateTime >= 33L) {
                this.lastUpdateTime = now;
                // Writes the components in w, x, y, z order, the layout QuaternionMath expects.
                SensorManager.getQuaternionFromVector(this.rotationQuaternion, values);
                update = true;
            }

            if (update) {
                // do-update-from-rotation
                this.publishOrientation();
            }
        } else if (event.sensor == this.accelSensor) {
            if (this.updateFromAccel(event.values)) {
                this.publishOrientation();
            }
        } else if (event.sensor == this.magneticSensor) {

            // update-mag-values
            long now = System.currentTimeMillis();
            float[] values = event.values;
            // Magnetometer events only buffer their reading; the next accelerometer event pairs
            // itself with the one nearest in time. A size above 9 drops the oldest entry first, so
            // the list never exceeds ten.
            RotationSensorListener.AccelSample sample = new RotationSensorListener.AccelSample(now, values);
            synchronized (this.accelSamples) {
                if (this.accelSamples.size() > 9) {
                    this.accelSamples.remove(0);
                }

                this.accelSamples.add(sample);
            }
        }
    }

    /**
     * クォータニオンとタイムスタンプを保存
     */
    private void addRotationSample(long timestamp, float[] quaternion) {
        // The sample copies the array, so later writes to rotationQuaternion in publishOrientation
        // leave stored samples unchanged.
        RotationSensorListener.RotationSample sample = new RotationSensorListener.RotationSample(timestamp, quaternion);
        synchronized (this.rotationSamples) {
            if (this.rotationSamples.size() > 9) {
                this.rotationSamples.remove(0);
            }

            this.rotationSamples.add(sample);
        }
    }

    @Nullable
    private synchronized float[] getNearestRotation(long time) {
        synchronized (this.rotationSamples) {
            int size = this.rotationSamples.size();
            if (size == 0) {
                return null;
            } else {
                int nearest = 0;
                long minDiff = Math.abs(this.rotationSamples.get(0).timestamp - time);

                for (int i = 1; i < size; ++i) {
                    long diff = Math.abs(this.rotationSamples.get(i).timestamp - time);
                    if (minDiff > diff) {
                        nearest = i;
                        minDiff = diff;
                    }
                }

                return this.rotationSamples.get(nearest).quaternion;
            }
        }
    }

    @Nullable
    private synchronized float[] getNearestAccel(long time) {
        synchronized (this.accelSamples) {
            int size = this.accelSamples.size();
            if (size == 0) {
                return null;
            } else {
                int nearest = 0;
                long minDiff = Math.abs(this.accelSamples.get(0).timestamp - time);

                for (int i = 1; i < size; ++i) {
                    long diff = Math.abs(this.accelSamples.get(i).timestamp - time);
                    if (minDiff > diff) {
                        nearest = i;
                        minDiff = diff;
                    }
                }

                return this.accelSamples.get(nearest).values;
            }
        }
    }

    /**
     * Row-by-column product with index row · 3 + column. result must differ from both inputs,
     * since early entries are written while later lines still read left and right.
     */
    private static void multiplyMatrices(float[] left, float[] right, float[] result) {
        result[0] = left[0] * right[0] + left[1] * right[3] + left[2] * right[6];
        result[1] = left[0] * right[1] + left[1] * right[4] + left[2] * right[7];
        result[2] = left[0] * right[2] + left[1] * right[5] + left[2] * right[8];
        result[3] = left[3] * right[0] + left[4] * right[3] + left[5] * right[6];
        result[4] = left[3] * right[1] + left[4] * right[4] + left[5] * right[7];
        result[5] = left[3] * right[2] + left[4] * right[5] + left[5] * right[8];
        result[6] = left[6] * right[0] + left[7] * right[3] + left[8] * right[6];
        result[7] = left[6] * right[1] + left[7] * right[4] + left[8] * right[7];
        result[8] = left[6] * right[2] + left[7] * right[5] + left[8] * right[8];
    }

    /**
     * Handles accelerometer events on the same 33 ms clock as the rotation path. It pairs the
     * reading with the magnetometer sample nearest to now, smooths both per axis and rebuilds
     * rotationQuaternion from the resulting matrix. Returns true only when rotationQuaternion was
     * rewritten.
     */
    private boolean updateFromAccel(float[] accel) {
        long now = System.currentTimeMillis();
        if (now - this.lastUpdateTime < 33L) {
            return false;
        }

        // The clock advances before the null checks, so a rejected event still starts a new 33 ms
        // window.
        this.lastUpdateTime = now;
        float[] mag;
        if (accel == null) {
            return false;
        }

        mag = this.getNearestAccel(this.lastUpdateTime);
        if (mag == null) {
            return false;
        }

        // do-acc-filter
        float[] filterAcc = new float[3];
        synchronized (this.accelFilters) {

            // The first call seeds each axis filter with the current reading. processNoise is set
            // before the first filter() call because update() reads it.
            if (this.accelFilters[0] == null) {
                for (int i = 0; i < 3; i++) {
                    this.accelFilters[i] = new KalmanFilter(accel[i]);
                    this.accelFilters[i].processNoise = accelNoise;
                }
            }

            for (int i = 0; i < 3; i++) {
                filterAcc[i] = this.accelFilters[i].filter(accel[i]);
            }
        }

        // do-mag-filter
        float[] filterMag = new float[3];
        synchronized (this.magnetFilters) {

            if (this.magnetFilters[0] == null) {
                for (int i = 0; i < 3; i++) {
                    this.magnetFilters[i] = new KalmanFilter(mag[i]);
                    this.magnetFilters[i].processNoise = magnetNoise;
                }
            }

            for (int i = 0; i < 3; i++) {
                filterMag[i] = this.magnetFilters[i].filter(mag[i]);
            }
        }

        float[] rotationMatrix = new float[9];
        // getRotationMatrix reports failure with false, for example in free fall; no inclination
        // matrix is requested.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, (float[]) null, filterAcc, filterMag);
        if (!success) {
            DebugLog.logWarning("RotationSensor", "get rotation failed..");
            return false;
        } else {
            QuaternionMath.matrixToQuaternion(rotationMatrix, this.rotationQuaternion);
            float[] quat = this.rotationQuaternion;
            // Negating x, y and z gives the conjugate, which is the inverse rotation; w is left
            // unchanged.
            quat[0] = quat[0];
            quat[1] = -quat[1];
            quat[2] = -quat[2];
            quat[3] = -quat[3];
            return true;
        }
    }

    private static float computeHeading(float[] quat) {
        // Heading angle of the y axis rotated by the quaternion.
        float[] matrix = new float[9];
        QuaternionMath.quaternionToMatrix(quat, matrix);
        float[] axis = new float[]{0.0F, 1.0F, 0.0F};
        float[] rotated = new float[]{matrix[0] * axis[0] + matrix[1] * axis[1] + matrix[0] * axis[2],
                matrix[3] * axis[0] + matrix[4] * axis[1] + matrix[5] * axis[2],
                matrix[6] * axis[0] + matrix[7] * axis[1] + matrix[8] * axis[2]};
        // With axis (0, 1, 0), rotated reduces to (matrix[1], matrix[4], matrix[7]), so heading is
        // atan2(−matrix[1], matrix[4]) in (−π, π]; the identity quaternion gives 0.
        float heading = (float) Math.atan2((double) (-rotated[0]), (double) rotated[1]);
        return heading;
    }

    /**
     * Use this for all notification of compensated orientation.
     */
    private void publishOrientation() {
        // On the first usable event, the current yaw becomes the base. A reading whose three
        // angles are exactly 0, such as [1, 0, 0, 0], returns early: offsetComputed stays false
        // and nothing is published.
        if (!this.offsetComputed) {
            QuaternionMath.quaternionToEuler(this.rotationQuaternion, this.euler);
            if (this.euler[0] == 0.0F && this.euler[1] == 0.0F && this.euler[2] == 0.0F) {
                return;
            }

            // Fixed prefix rotation: a quarter turn about x, then the display rotation, read as
            // degrees and negated, about y. A rotation of 90 gives −π/2.
            this.initialEuler[0] = -1.5707964F;
            this.initialEuler[1] = (float) (-Math.toRadians((double) this.displayState
                    .getDisplayRotation()));
            this.initialEuler[2] = 0.0F;
            QuaternionMath.eulerToQuaternion(this.initialEuler, this.initialQuat);

            // calc base
            this.offsetComputed = true;
            // Keeps only the yaw, negated, so baseMatrix is a pure turn about z. The euler array
            // is then overwritten by the round trip and not read again in this method.
            this.euler[0] = 0.0F;
            this.euler[1] = 0.0F;
            this.euler[2] = -this.euler[2];
            QuaternionMath.eulerToQuaternion(this.euler, this.tmpQuat);
            QuaternionMath.quaternionToEuler(this.tmpQuat, this.euler);
            QuaternionMath.quaternionToMatrix(this.tmpQuat, this.baseMatrix);
        }

        // get-rotated-quat-from-nearest-sample
        this.addRotationSample(this.lastUpdateTime, this.rotationQuaternion);
        long now = System.currentTimeMillis();
        float[] nearest = this.getNearestRotation(now);
        // Null only if another thread emptied the list after the add above.
        if (nearest == null) {
            return;
        }

        QuaternionMath.quaternionToMatrix(nearest, this.sensorMatrix);
        // Right-multiplies by baseMatrix, then converts the product back into rotationQuaternion.
        multiplyMatrices(this.sensorMatrix, this.baseMatrix, this.tmpMatrix);
        // do-quat-from-matrix
        QuaternionMath.matrixToQuaternion(tmpMatrix, this.rotationQuaternion);

        // initialQuat is recomputed only when the base is, that is after a reset.
        QuaternionMath.multiply(this.initialQuat, this.rotationQuaternion, this.orientation);
        // Front camera only: the orientation is conjugated by a diagonal sign matrix, which flips
        // every entry that mixes the negated axis with another axis. Mirrored uses frontRemap
        // (negates z), and non-mirrored uses backRemap (negates y).
        if (this.displayState.isFacingFront()) {
            float[] remap;
            if (this.displayState.isMirrored()) {
                remap = this.frontRemap;
            } else {
                remap = this.backRemap;
            }

            QuaternionMath.quaternionToMatrix(this.orientation, this.remappedMatrix);
            multiplyMatrices(remap, this.remappedMatrix, this.tmpMatrix);
            multiplyMatrices(this.tmpMatrix, remap, this.remappedMatrix);
            QuaternionMath.matrixToQuaternion(this.remappedMatrix, this.orientation);
        }


        // A facing change resets here, so the rest of this call runs with initialized false and
        // empty filters, and the base is rebuilt on the next event.
        this.updateFacing();

        // quat-filter
        if (!this.initialized) {
            this.initialized = true;
            QuaternionMath.copy(this.orientation, this.previousQuat);
        }

        // q and −q are the same rotation. Flipping onto previousQuat's side keeps components from
        // jumping sign, which the per-component filters would otherwise smooth through zero. For
        // example, previous w 0.9 and new w −0.9 give a negative dot, so all four components are
        // negated.
        if (QuaternionMath.dot(this.orientation, this.previousQuat) < 0.0F) {
            for (int i = 0; i < 4; ++i) {
                this.orientation[i] = -this.orientation[i];
            }
        }

        // Each filter starts with its estimate equal to its first input, so the first output
        // equals that input. With process noise 0.0003 and measurement noise 0.001, the gain
        // settles near 0.42, moving the estimate about 42% toward each new value.
        synchronized (this.quaternionFilters) {
            if (this.quaternionFilters[0] == null) {
                for (int i = 0; i < 4; ++i) {
                    this.quaternionFilters[i] = new KalmanFilter(this.orientation[i]);
                    this.quaternionFilters[i].processNoise = quaternionNoise;
                }
            }

            for (int i = 0; i < 4; ++i) {
                this.orientation[i] = this.quaternionFilters[i].filter(this.orientation[i]);
            }
        }

        // Smoothing components independently does not keep unit length, so the quaternion is
        // normalized before it is stored, used for the heading and reported.
        QuaternionMath.normalize(this.orientation);
        QuaternionMath.copy(this.orientation, this.previousQuat);
        float heading = computeHeading(this.orientation);
        // Reorders the internal w-first layout to x, y, z, w.
        this.listener.onOrientation(this.orientation[1], // x
                this.orientation[2], // y
                this.orientation[3], // z
                this.orientation[0], // w
                heading);
    }

    /**
     * Compares against the facing seen on the previous publish. The flag is updated after any
     * reset, so the next call sees no change.
     */
    private void updateFacing() {
        if (this.wasFacingFront != this.displayState.isFacingFront()) {
            this.reset();
            DebugLog.logWarning("RotationSensor", "=== reset facing front ===");
        }

        this.wasFacingFront = this.displayState.isFacingFront();
    }

    /**
     * Clears the base and hemisphere state and replaces the filter arrays with all-null ones, so
     * the next publish rebuilds the base and re-seeds every filter. The accelerometer and
     * magnetometer filter arrays are replaced only when those sensors exist, since only
     * updateFromAccel uses them.
     */
    public final void reset() {
        this.initialized = false;
        this.offsetComputed = false;
        synchronized (this.quaternionFilters) {
            this.quaternionFilters = new KalmanFilter[4];
        }

        if (this.accelSensor != null) {
            synchronized (this.accelFilters) {
                this.accelFilters = new KalmanFilter[3];
            }
        }

        if (this.magneticSensor != null) {
            synchronized (this.magnetFilters) {
                this.magnetFilters = new KalmanFilter[3];
            }
        }

        synchronized (this.rotationSamples) {
            this.rotationSamples.clear();
        }

        synchronized (this.accelSamples) {
            this.accelSamples.clear();
        }
    }

    /**
     * getDisplayRotation is passed through Math.toRadians when the base is built, so it is read as
     * degrees.
     */
    public interface DisplayState {
        boolean isFacingFront();

        boolean isMirrored();

        int getDisplayRotation();
    }

    /**
     * Receives the normalized orientation quaternion in x, y, z, w order and the heading in
     * radians.
     */
    public interface OrientationCallback {
        void onOrientation(float x, float y, float z, float w, float heading);
    }

    /**
     * Copies the given floats into its own four-slot array; an input longer than four makes
     * System.arraycopy throw an IndexOutOfBoundsException.
     */
    final class RotationSample {
        long timestamp;
        float[] quaternion = new float[4];

        public RotationSample(long timestamp, float[] quaternion) {
            this.timestamp = timestamp;
            System.arraycopy(quaternion, 0, this.quaternion, 0, quaternion.length);
        }
    }

    /**
     * Holds a copied three-value magnetometer reading together with its time.
     */
    final class AccelSample {
        long timestamp;
        float[] values = new float[3];

        public AccelSample(long timestamp, float[] values) {
            this.timestamp = timestamp;
            System.arraycopy(values, 0, this.values, 0, values.length);
        }
    }

    /**
     * Scalar filter with a fixed model: each filter() call first updates the gain and error
     * covariance, then moves the estimate toward the measurement by that gain. Starting from
     * covariance 1, with process noise 0.0003 and measurement noise 0.001, the first gain is
     * 1.0003 / 1.0013 ≈ 0.999 and the covariance drops to about 0.001.
     */
    final class KalmanFilter {
        float processNoise = 5.0E-5F;
        private float measurementNoise = 0.001F;
        private float gain;
        private float estimate = 0.0F;
        private float errorCovariance = 1.0F;

        KalmanFilter(float initial) {
            this.estimate = initial;
        }

        /**
         * The gain depends only on the noise values and the number of calls, never on the
         * measurements, so filters with equal noise follow the same gain sequence.
         */
        private void update() {
            this.gain = (this.errorCovariance + this.processNoise) / (this.errorCovariance + this
                    .processNoise + this.measurementNoise);
            this.errorCovariance = this.measurementNoise * (this.errorCovariance + this
                    .processNoise) / (this.measurementNoise + this.errorCovariance + this
                    .processNoise);
        }

        public final float filter(float measurement) {
            this.update();
            this.estimate += this.gain * (measurement - this.estimate);
            return this.estimate;
        }
    }
}
