/*
 * Holds shared camera constants and value types, and builds a Matrix that maps camera coordinates
 * into a normalized 0..1 space. The source is either the default -1000..1000 square or a
 * caller-given area with the preview's aspect ratio fitted inside it. The result is then rotated
 * by the sensor orientation and mirrored for front cameras.
 */
package com.linecorp.yuki.camera.android;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class CameraMeta {
    /**
     * Default source rectangle when no metering area is given; it covers the same -1000..1000
     * range that Android's camera focus and metering areas use.
     */
    public static final Rect CAMERA_BASE_AREA = new Rect(-1000, -1000, 1000, 1000);

    public static final String FLASH_MODE_OFF = "off";
    public static final String FLASH_MODE_AUTO = "auto";
    public static final String FLASH_MODE_ON = "on";
    public static final String FLASH_MODE_TORCH = "torch";

    public static final String FOCUS_MODE_AUTO = "auto";
    public static final String FOCUS_MODE_CONTINUOUS_VIDEO = "continuous-video";
    public static final String FOCUS_MODE_CONTINUOUS_PICTURE = "continuous-picture";

    public static final int CAMERA_RESULT_SUCCESS = 0;
    public static final int CAMERA_RESULT_ERROR_UNKNOWN = 1;
    public static final int CAMERA_RESULT_ERROR_EVICTED = 2;

    public static class Area {
        public Rect rect;
        public int weight;

        public Area(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    public static Matrix getNormalizedCameraPreviewMatrix(Rect meteringArea, int previewWidth, int previewHeight, int cameraInfoOrientation, boolean isFrontCamera) {
        Matrix matrix = new Matrix();
        // A null rect falls back to the default square, and so does one that Rect.isEmpty reports
        // as empty (left >= right or top >= bottom).
        boolean isMeteringAreaSpecified = !(meteringArea == null || meteringArea.isEmpty());

        if(!isMeteringAreaSpecified) {
            meteringArea = CAMERA_BASE_AREA;
        }

        // Each post* call applies after the ones before it, so the steps run in this order:
        // translate, fit or scale, normalize, rotate, mirror.
        matrix.postTranslate(-meteringArea.left, -meteringArea.top);

        if(isMeteringAreaSpecified) {
            // fit the preview aspect ratio inside the area and center it;
            // the fitted size is then used for normalization

            int areaWidth = meteringArea.width();
            int areaHeight = meteringArea.height();

            // Integer math truncates and divides by previewHeight and previewWidth, so both must
            // be nonzero. Example: a 1000x1000 area with a 1920x1080 preview gives 1777 here,
            // which is wider than the area, so the size becomes 1000x562.
            int surfaceWidth = areaHeight * previewWidth / previewHeight;
            int surfaceHeight;

            if (areaWidth < surfaceWidth) {
                surfaceWidth = areaWidth;
                surfaceHeight = previewHeight * areaWidth / previewWidth;
            } else {
                surfaceHeight = areaHeight;
                surfaceWidth = previewWidth * areaHeight / previewHeight;
            }

            // Example continued: the y shift is (1000 - 562) / 2 = 219, so the fitted box's top
            // edge lands at 0.
            matrix.postTranslate(-((areaWidth - surfaceWidth) / 2), -((areaHeight - surfaceHeight) / 2));

            previewWidth = surfaceWidth;
            previewHeight = surfaceHeight;
        }
        else {
            // default area: scale to the preview size
            matrix.postScale(((float)previewWidth) / meteringArea.width(), ((float)previewHeight) / meteringArea.height());
        }

        // Divides by the fitted size, or by the preview size in the default case, so both paths
        // end in 0..1.
        matrix.postScale(1 / (float)previewWidth, 1 / (float)previewHeight);
        // Rotation and mirror pivot on (0.5, 0.5), so points stay inside 0..1.
        matrix.postRotate(cameraInfoOrientation, 0.5f, 0.5f);

        if(isFrontCamera) {
            matrix.postScale(-1, 1, 0.5f, 0.5f);
        }

        return matrix;
    }

    public static class Face {
        public int id;
        public int score;
        public Rect bound;
        public Point mouthPosition;
        public Point leftEyePosition;
        public Point rightEyePosition;
    }
}
