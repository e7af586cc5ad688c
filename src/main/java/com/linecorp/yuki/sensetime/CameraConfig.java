/*
 * Collects camera, preview, display and gyro state and turns the preview geometry into a 4x4
 * transform. Fields come from the constructor or setters. buildMatrix then joins a shape matrix
 * (preview pixels to a unit square, optional mirror, camera rotation) with a vertex matrix (unit
 * square to -1..1, scaled by the crop factors) and stores the column-major result in matrix. The
 * setters never rebuild it, so buildMatrix must run again after its inputs change.
 */
package com.linecorp.yuki.sensetime;

import android.graphics.Matrix;

import com.linecorp.yuki.camera.effect.android.util.KuruAspectRatio;

import java.util.Arrays;

public class CameraConfig {
    public KuruAspectRatio ratio = KuruAspectRatio.NINE_TO_SIXTEEN;
    public boolean isFrontCamera;
    public boolean isFlipEncoding;
    public int cameraRotation;
    public int compensatedCameraRotation;
    public int previewWidth;
    public int previewHeight;
    public int displayRotation;
    public float cropX;
    public float cropY;

    /**
     * After buildMatrix this refers to gm's internal array, so the next build overwrites it in
     * place.
     */
    float[] matrix = new float[16];

    public float[] gyroQuaternion = new float[4];
    public int deviceOrientation;
    public int displayWidth;
    public int displayHeight;
    public float deviceRoll;

    private Matrix shapeMatrix = new Matrix();
    private Matrix vertexMatrix = new Matrix();
    private Matrix resultMatrix = new Matrix();
    private GLMatrix gm = new GLMatrix();

    public CameraConfig() {
    }


    public CameraConfig(
            boolean isFrontCamera
            , boolean isFlipEncoding
            , int rotation
            , int compensatedRotation
            , int previewWidth
            , int previewHeight
            , int displayRotation
            , float cropX
            , float cropY
    ) {
        this.isFrontCamera = isFrontCamera;
        this.isFlipEncoding = isFlipEncoding;
        this.cameraRotation = rotation;
        this.compensatedCameraRotation = compensatedRotation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.displayRotation = displayRotation;
        this.cropX = cropX;
        this.cropY = cropY;
    }

    public void setAspectRatio(KuruAspectRatio ratio) {
        this.ratio = ratio;
    }

    public int getAspectRatioOrdinal() {
        // The value follows KuruAspectRatio's declaration order, so reordering its constants
        // changes what is returned.
        return this.ratio.ordinal();
    }

    public void setDeviceOrientation(int deviceOrientation) { this.deviceOrientation = deviceOrientation;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setDisplaySize(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    // the input carries the quaternion in [0..3] and the device roll in [4]
    public void setGyroQuaternion(float[] quaternion) {
        // copyOf makes a fresh four-element array, so later edits to the caller's array do not
        // carry over. An input shorter than five elements throws at quaternion[4].
        gyroQuaternion = Arrays.copyOf(quaternion, 4);
        deviceRoll = quaternion[4];
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public boolean isFlipEncoding() {
        return isFlipEncoding;
    }

    public int getCameraRotation() {
        return cameraRotation;
    }

    public float[] getGyroQuaternion() {
        return gyroQuaternion;
    }

    public void buildMatrix() {
        shapeMatrix.reset();
        // Maps preview pixels into 0..1; for example, (640, 360) in a 1280x720 preview becomes
        // (0.5, 0.5). A zero width or height gives infinite scale factors.
        shapeMatrix.postScale(1.f / previewWidth, 1.f / previewHeight);
        // The mirror is applied about the center before the rotation. At 0 or 180 degrees it flips
        // x. Otherwise it flips y, and the following 90 or 270 degree turn carries that flip onto
        // the horizontal axis.
        if (isFrontCamera && isFlipEncoding) {
            switch (cameraRotation) {
                case 0:
                case 180:
                    shapeMatrix.postScale(-1, 1, 0.5f, 0.5f);
                    break;
                default:
                    shapeMatrix.postScale(1, -1, 0.5f, 0.5f);
                    break;
            }
        }

        shapeMatrix.postRotate(cameraRotation, .5f, .5f);


        vertexMatrix.reset();
        // Maps 0..1 to -1..1 with y inverted, so (0, 0) goes to (-1, 1) and (1, 1) to (1, -1).
        // Dividing by cropX and cropY then widens the range; cropX 0.5 spreads x over -2..2.
        vertexMatrix.postTranslate(-0.5f, -0.5f);
        vertexMatrix.postScale(2f, -2f);
        vertexMatrix.postScale(1.f / cropX, 1.f / cropY);

        resultMatrix.set(shapeMatrix);
        // postConcat applies vertexMatrix after shapeMatrix, so points pass through the shape step
        // first.
        resultMatrix.postConcat(vertexMatrix);
        gm.set(resultMatrix);

        matrix = gm.getM();
    }
}
