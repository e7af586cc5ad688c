/*
 * Stateless float-array helpers for rotation math. Quaternions are four-element arrays ordered w,
 * x, y, z, rotation matrices are nine-element arrays, and Euler angles are three-element arrays of
 * roll, pitch and yaw in radians about x, y and z. Results go into caller-supplied arrays, except
 * that dot returns its value and normalize works in place. quaternionToMatrix and
 * matrixToQuaternion use the same element placement and undo each other for unit quaternions, up
 * to the sign of the whole quaternion. eulerToQuaternion and quaternionToEuler share the same
 * roll, pitch, yaw order.
 */
package com.linecorp.yuki.camera.effect.android.orientation;

public final class QuaternionMath {
    /**
     * Copies exactly four elements. dest must hold at least four, and it may be the same array as
     * source.
     */
    public static void copy(float[] source, float[] dest) {
        dest[0] = source[0];
        dest[1] = source[1];
        dest[2] = source[2];
        dest[3] = source[3];
    }

    /**
     * When the trace is positive, the quaternion comes from the trace; otherwise it comes from the
     * largest diagonal entry, which keeps the square-root argument well above zero so 0.5 / value
     * stays bounded. The identity matrix takes the first path: trace 3, value 2, w 1, scale 0.25,
     * and x, y, z all 0.
     */
    public static void matrixToQuaternion(float[] matrix, float[] r) {
        // Cyclic successor of each axis index (0 to 1, 1 to 2, 2 to 0), so the two minor axes
        // follow the major one in order.
        int[] next = new int[]{1, 2, 0};
        float value = matrix[0] + matrix[4] + matrix[8];
        float scale;
        if (value > 0.0F) {
            value = (float) Math.sqrt(value + 1.0F);
            r[0] = value * 0.5F;
            scale = 0.5F / value;
            // x uses m[5] − m[7], matching the placement quaternionToMatrix writes (yz + wx at
            // index 5), which is what makes the two methods round-trip.
            r[1] = (matrix[5] - matrix[7]) * scale;
            r[2] = (matrix[6] - matrix[2]) * scale;
            r[3] = (matrix[1] - matrix[3]) * scale;
            return;
        } else {
            // start from the largest diagonal element
            int i = matrix[4] > matrix[0] ? 1 : 0;

            int major;
            // Picks the largest of the three diagonal entries. For a half turn about x, with
            // diagonal (1, −1, −1), major stays 0.
            if (matrix[8] > matrix[3 * i + i]) {
                major = 2;
            } else {
                major = i;
            }

            // Continuing that example: j = 1, i = 2 and value = sqrt(1 − (−1 − 1) + 1) = 2, so
            // slot major + 1 (x, since slot 0 is w) gets 1 and scale is 0.25. The off-diagonal
            // terms are 0, giving [0, 1, 0, 0].
            int j = next[major];
            i = next[j];
            value = (float) Math
                    .sqrt(matrix[3 * major + major] - (matrix[3 * j + j] + matrix[3 * i + i]) + 1.0F);
            r[major + 1] = value * 0.5F;
            scale = 0.5F / value;
            r[0] = (matrix[3 * j + i] - matrix[3 * i + j]) * scale;
            r[j + 1] = (matrix[3 * major + j] + matrix[3 * j + major]) * scale;
            r[i + 1] = (matrix[3 * major + i] + matrix[3 * i + major]) * scale;
        }
    }

    /**
     * Writes the rotation matrix of quat into r. Scaling by 2 / length squared means a quaternion
     * that is not unit length still gives a pure rotation. An all-zero quaternion divides by zero.
     */
    public static void quaternionToMatrix(float[] quat, float[] r) {
        // 0:w, 1:x, 2:y, 3:z
        float length = (float) Math
                .sqrt(quat[0] * quat[0] + quat[1] * quat[1] + quat[2] * quat[2] + quat[3] * quat[3]);
        float scale = 2.0F / (length * length);
        float x2 = quat[1] * scale;
        float y2 = quat[2] * scale;
        float z2 = quat[3] * scale;
        float wx = quat[0] * x2;
        float wy = quat[0] * y2;
        float wz = quat[0] * z2;
        float xx = quat[1] * x2;
        float xy = quat[1] * y2;
        float xz = quat[1] * z2;
        float yy = quat[2] * y2;
        float yz = quat[2] * z2;
        float zz = quat[3] * z2;
        // Index 1 holds xy + wz and index 3 holds xy − wz; matrixToQuaternion reads its signs from
        // this same placement.
        r[0] = 1.0F - (yy + zz);
        r[3] = xy - wz;
        r[6] = xz + wy;
        r[1] = xy + wz;
        r[4] = 1.0F - (zz + xx);
        r[7] = yz - wx;
        r[2] = xz - wy;
        r[5] = yz + wx;
        r[8] = 1.0F - (xx + yy);
    }

    /**
     * Expects a unit quaternion: scale is 2 / length, which equals the 2 / length² used by
     * quaternionToMatrix only at length 1. The identity [1, 0, 0, 0] gives all three angles as 0.
     */
    public static void quaternionToEuler(float[] quat, float[] r) {
        float scale = 2.0F / (float) Math
                .sqrt(quat[0] * quat[0] + quat[1] * quat[1] + quat[2] * quat[2] + quat[3] * quat[3]);
        float x2 = quat[1] * scale;
        float y2 = quat[2] * scale;
        float z2 = quat[3] * scale;
        float wx = quat[0] * x2;
        float wy = quat[0] * y2;
        float wz = quat[0] * z2;
        float xx = quat[1] * x2;
        float xy = quat[1] * y2;
        float xz = quat[1] * z2;
        float yy = quat[2] * y2;
        float yz = quat[2] * z2;
        float zz = quat[3] * z2;

        float sinPitch = wy - xz;
        float cosYaw = 1.0F;
        // If rounding pushes |sinPitch| above 1, the radicand is clamped at 0. The cosPitch > 1e-4
        // test is then false, so the else branch runs.
        float cosPitch = (float) Math.sqrt(Math.max(0.0F, 1.0F - sinPitch * sinPitch));
        float sinRoll;
        float cosRoll;
        float sinYaw;
        if (cosPitch > 1.0E-4F) {
            sinRoll = (yz + wx) / cosPitch;
            cosRoll = (1.0F - xx - yy) / cosPitch;
            sinYaw = (xy + wz) / cosPitch;
            cosYaw = (1.0F - yy - zz) / cosPitch;
        } else {
            sinRoll = wx - yz;
            cosRoll = 1.0F - xx - zz;
            sinYaw = 0.0F;
        }

        r[0] = (float) Math.atan2(sinRoll, cosRoll);
        r[1] = (float) Math.atan2(sinPitch, cosPitch);
        r[2] = (float) Math.atan2(sinYaw, cosYaw);
    }

    /**
     * Builds the quaternion from half angles in the same roll, pitch, yaw order that
     * quaternionToEuler returns; [0, 0, 0] gives [1, 0, 0, 0].
     */
    public static void eulerToQuaternion(float[] euler, float[] r) {
        float halfX = euler[0] / 2.0F;
        float halfY = euler[1] / 2.0F;
        float halfZ = euler[2] / 2.0F;

        // 0:w, 1:x, 2:y, 3:z
        float w = (float) (Math.cos((double) halfX) * Math.cos((double) halfY) * Math.cos(
                (double) halfZ) + Math.sin((double) halfX) * Math.sin((double) halfY) * Math.sin(
                (double) halfZ));
        r[0] = w;
        r[1] = (float) (Math.sin((double) halfX) * Math.cos((double) halfY) * Math.cos(
                (double) halfZ) - Math.cos((double) halfX) * Math.sin((double) halfY) * Math.sin(
                (double) halfZ));
        r[2] = (float) (Math.cos((double) halfX) * Math.sin((double) halfY) * Math.cos(
                (double) halfZ) + Math.sin((double) halfX) * Math.cos((double) halfY) * Math.sin(
                (double) halfZ));
        r[3] = (float) (Math.cos((double) halfX) * Math.cos((double) halfY) * Math.sin(
                (double) halfZ) - Math.sin((double) halfX) * Math.sin((double) halfY) * Math.cos(
                (double) halfZ));
    }

    /**
     * Hamilton product left · right, w first. result must be a separate array from both inputs,
     * because result[0] is written before later lines read left[0] and right[0].
     */
    public static void multiply(float[] left, float[] right, float[] result) {
        result[0] = left[0] * right[0] - left[1] * right[1] - left[2] * right[2] - left[3] * right[3];
        result[1] = left[0] * right[1] + left[1] * right[0] + left[2] * right[3] - left[3] * right[2];
        result[2] = left[0] * right[2] + left[2] * right[0] + left[3] * right[1] - left[1] * right[3];
        result[3] = left[0] * right[3] + left[3] * right[0] + left[1] * right[2] - left[2] * right[1];
    }

    /**
     * A negative value means the two quaternions lie in opposite hemispheres; publishOrientation
     * uses this to flip signs.
     */
    public static float dot(float[] left, float[] right) {
        return left[0] * right[0] + left[1] * right[1] + left[2] * right[2] + left[3] * right[3];
    }

    /**
     * Divides every element by the Euclidean length, in place. An all-zero quaternion gives 0 / 0
     * = NaN in every slot.
     */
    public static void normalize(float[] quat) {
        float length = (float) Math
                .sqrt(quat[0] * quat[0] + quat[1] * quat[1] + quat[2] * quat[2] + quat[3] * quat[3]);

        for (int i = 0; i < 4; ++i) {
            quat[i] /= length;
        }
    }
}
