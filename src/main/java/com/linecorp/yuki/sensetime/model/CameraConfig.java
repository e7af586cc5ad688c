/*
 * Holds camera, preview and crop settings plus gyro data, and turns them into a 4x4 GL matrix. A
 * config comes either from Builder, whose build() copies its fields through the private
 * constructor, or from the no-argument constructor with field defaults. buildMatrix() builds two
 * android.graphics.Matrix steps from the preview size, mirror flags, orientation and crop. It
 * stores the result in matrix via GLMatrix, so it must run again after any of those fields change.
 */
package com.linecorp.yuki.sensetime.model;

import android.graphics.Matrix;

import com.linecorp.yuki.sensetime.util.GLMatrix;
import com.linecorp.yuki.sensetime.util.KuruAspectRatio;

import java.util.Arrays;

public class CameraConfig {

    /**
     * Defaults match the config's own field defaults, so an unset value builds the same as new
     * CameraConfig().
     */
    public static final class Builder {
        boolean isFrontCamera = false;
        boolean isFlipEncoding = false;
        int deviceOrientation = 0;
        int displayRotation = 0;
        int cameraOrientation = 0;
        int compensatedCameraRotation = 0;
        int previewWidth = 0;
        int previewHeight = 0;
        int renderWidth = 0;
        int renderHeight = 0;
        KuruAspectRatio ratio = KuruAspectRatio.NINE_TO_SIXTEEN;
        float cropX = 1f;
        float cropY = 1f;

        public final Builder isFrontCamera(boolean isFrontCamera) {
            this.isFrontCamera = isFrontCamera;
            return this;
        }

        public final Builder isFlipEncoding(boolean isFlipEncoding) {
            this.isFlipEncoding = isFlipEncoding;
            return this;
        }

        public final Builder deviceOrientation(int deviceOrientation) {
            this.deviceOrientation = deviceOrientation;
            return this;
        }

        public final Builder displayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
            return this;
        }

        public final Builder cameraOrientation(int cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }

        public final Builder compensatedCameraRotation(int compensatedCameraRotation) {
            this.compensatedCameraRotation = compensatedCameraRotation;
            return this;
        }

        public final Builder renderWidth(int renderWidth) {
            this.renderWidth = renderWidth;
            return this;
        }

        public final Builder renderHeight(int renderHeight) {
            this.renderHeight = renderHeight;
            return this;
        }

        public final Builder previewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
            return this;
        }

        public final Builder previewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
            return this;
        }

        public final Builder ratio(KuruAspectRatio ratio) {
            this.ratio = ratio;
            return this;
        }

        public final Builder cropX(float cropX) {
            this.cropX = cropX;
            return this;
        }

        public final Builder cropY(float cropY) {
            this.cropY = cropY;
            return this;
        }

        /**
         * build() copies every value, including cropX and cropY, into a new config.
         */
        public final CameraConfig build() {
            return new CameraConfig(this);
        }

        public Builder() {}
    }

    /**
     * camera config
     */
    public boolean isFrontCamera;
    public boolean isFlipEncoding;
    public int deviceOrientation = 0;
    @Deprecated
    public int displayRotation = 0;
    public int cameraOrientation = 0;
    public int compensatedCameraRotation = 0;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public int renderWidth = 0;
    public int renderHeight = 0;
    public KuruAspectRatio ratio = KuruAspectRatio.NINE_TO_SIXTEEN;
    public float cropX = 1f, cropY = 1f;
    /**
     * Filled by buildMatrix(). After the first call this is the same array gm holds, so each later
     * call rewrites it in place.
     */
    float[] matrix = new float[16];

    /**
     * sensor data, gyroData
     */
    public float[] gyroQuaternion = new float[4];
    public float deviceRoll;

    private Matrix shapeMatrix = new Matrix();
    private Matrix vertexMatrix = new Matrix();
    private Matrix resultMatrix = new Matrix();
    private GLMatrix gm = new GLMatrix();

    public void setAspectRatio(KuruAspectRatio ratio) {
        this.ratio = ratio;
    }

    /**
     * Gives the enum position: ANY 0, NINE_TO_SIXTEEN 1, THREE_TO_FOUR 2, ONE_TO_ONE 3. Reordering
     * the enum changes the result.
     */
    public int getAspectRatioOrdinal() {
        return ratio.ordinal();
    }

    /**
     * Needs at least five values: the first four are copied as the quaternion and the fifth
     * becomes deviceRoll. A shorter array throws at quaternion[4].
     */
    public void setGyroQuaternion(float[] quaternion) {
        gyroQuaternion = Arrays.copyOf(quaternion, 4);
        deviceRoll = quaternion[4];
    }

    public float[] getGyroQuaternion() {
        return gyroQuaternion;
    }

    /**
     * Example with preview 1280x720, orientation 0, no mirror and crop 1: pixel (640, 360) scales
     * to (0.5, 0.5) and ends at (0, 0), while pixel (0, 0) ends at (-1, 1) because y is flipped.
     * previewWidth and previewHeight must be non-zero.
     */
    public void buildMatrix() {
        // build shape matrix.
        shapeMatrix.reset();
        shapeMatrix.postScale(1f / previewWidth, 1f / previewHeight);
        // A vertical flip before a quarter-turn rotation acts as a horizontal flip after it, so
        // orientations other than 0 and 180 mirror on y.
        if (isFrontCamera && isFlipEncoding) {
            if (cameraOrientation == 0 || cameraOrientation == 180) {
                shapeMatrix.postScale(-1f, 1f, 0.5f, 0.5f);
            } else {
                shapeMatrix.postScale(1f, -1f, 0.5f, 0.5f);
            }
        }
        shapeMatrix.postRotate(cameraOrientation, 0.5f, 0.5f);
        // build vertext matrix.
        vertexMatrix.reset();
        // Maps 0..1 to -1..1 with y pointing up. Dividing by crop enlarges the image: cropX 0.5
        // sends x to -2..2, so only the middle half stays inside -1..1.
        vertexMatrix.postTranslate(-0.5f, -0.5f);
        vertexMatrix.postScale(2f, -2f);
        vertexMatrix.postScale(1f / cropX, 1f / cropY);
        // build result matrix
        resultMatrix.set(shapeMatrix);
        resultMatrix.postConcat(vertexMatrix);

        // The 3x3 result lands in the upper-left block, with the translation in column 2.
        gm.set(resultMatrix);
        matrix = gm.getM();
    }

    /**
     * True when buildMatrix() did not mirror a front camera image, which leaves the flip to the
     * screen.
     */
    public boolean needToFlipScreen() {
        return isFrontCamera && !isFlipEncoding;
    }

    public CameraConfig() { }

    private CameraConfig(Builder builder) {
        isFrontCamera = builder.isFrontCamera;
        isFlipEncoding = builder.isFlipEncoding;
        deviceOrientation = builder.deviceOrientation;
        displayRotation = builder.displayRotation;
        cameraOrientation = builder.cameraOrientation;
        compensatedCameraRotation = builder.compensatedCameraRotation;
        previewWidth = builder.previewWidth;
        previewHeight = builder.previewHeight;
        renderWidth = builder.renderWidth;
        renderHeight = builder.renderHeight;
        ratio = builder.ratio;
        cropX = builder.cropX;
        cropY = builder.cropY;
    }

    /**
     * Neither constructor nor the Builder sets these, so they stay 0 until assigned directly.
     */
    public int cameraRotation;
    public int displayWidth;
    public int displayHeight;
}
