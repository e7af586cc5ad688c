/*
 * Snapshot of one opened camera: the settings it ended up with and what the hardware can do.
 * Fields set only at construction are final. The fps range, zoom, focus and flash modes, field of
 * view, type and hardware level stay public and writable for in-place updates. clone copies
 * through the full constructor, and the rotated getters report preview and picture sizes as they
 * appear after the displayed rotation.
 */
package com.linecorp.yuki.camera.android;

import androidx.annotation.NonNull;

public class CameraState {
    public final String cameraId;

    /**
     * Kept separate from previewDisplayedRotation; the rotated getters look only at the latter.
     */
    public final int cameraOrientation;

    public final int previewWidth;
    public final int previewHeight;
    public final int previewFormat;
    /**
     * Degrees. Only 90 and 270 make the rotated getters swap width and height; any other value,
     * 180 included, leaves them as stored.
     */
    public final int previewDisplayedRotation;

    public final int pictureWidth;
    public final int pictureHeight;
    public final int pictureFormat;
    public final int pictureJpegQuality;

    public final CameraFacing facing;

    public int minFps;
    public int maxFps;

    public final boolean isZoomSupported;
    /**
     * zoomLevel and zoomRatio are writable while maxZoom and maxZoomRatio are final; nothing here
     * keeps the current values within those limits.
     */
    public int zoomLevel;
    public float zoomRatio;
    public final int maxZoom;
    public final float maxZoomRatio;

    public String focusMode;
    public String flashMode;

    /**
     * Capacity limits for detected faces and for focus and metering areas, fixed at construction.
     */
    public final int maxNumDetectedFace;
    public final int maxNumFocusArea;
    public final int maxNumMeteringArea;

    public float fieldOfView;

    // camera1/camera2
    public CameraType cameraType;
    public int hardwareLevel;

    /**
     * Package-private caps. Both pairs are 16:9, since 1920 / 16 * 9 = 1080 and 4096 / 16 * 9 =
     * 2304.
     */
    static final int MAX_PREVIEW_WIDTH = 1920;
    static final int MAX_PREVIEW_HEIGHT = 1080;
    static final int MAX_PICTURE_WIDTH = 4096;
    static final int MAX_PICTURE_HEIGHT = 2304;

    /**
     * Stores each argument as given, with no checks, so a null facing, cameraType or mode string
     * is kept as is.
     */
    public CameraState(
        String cameraId,
        int cameraOrientation,
        int previewWidth,
        int previewHeight,
        int previewFormat,
        int previewDisplayedRotation,
        int pictureWidth,
        int pictureHeight,
        int pictureFormat,
        int pictureJpegQuality,
        CameraFacing facing,
        int minFps,
        int maxFps,
        boolean isZoomSupported,
        int zoomLevel,
        float zoomRatio,
        int maxZoom,
        float maxZoomRatio,
        String focusMode,
        String flashMode,
        int maxNumDetectedFace,
        int maxNumFocusArea,
        int maxNumMeteringArea,
        float fieldOfView,
        CameraType cameraType,
        int hardwareLevel
    ) {
        this.cameraId = cameraId;

        this.cameraOrientation = cameraOrientation;

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewFormat = previewFormat;
        this.previewDisplayedRotation = previewDisplayedRotation;

        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.pictureFormat = pictureFormat;
        this.pictureJpegQuality = pictureJpegQuality;

        this.facing = facing;
        this.minFps = minFps;
        this.maxFps = maxFps;

        this.isZoomSupported = isZoomSupported;
        this.zoomLevel = zoomLevel;
        this.zoomRatio = zoomRatio;
        this.maxZoom = maxZoom;
        this.maxZoomRatio = maxZoomRatio;

        this.focusMode = focusMode;
        this.flashMode = flashMode;

        this.maxNumDetectedFace = maxNumDetectedFace;
        this.maxNumFocusArea = maxNumFocusArea;
        this.maxNumMeteringArea = maxNumMeteringArea;

        this.fieldOfView = fieldOfView;

        this.cameraType = cameraType;
        this.hardwareLevel = hardwareLevel;
    }

    /**
     * Passes all 26 fields back through the constructor in its parameter order. Many neighbours
     * are same-typed ints, so swapping two here would still compile but would mix up the values.
     * The fields are primitives, Strings and enums, so the copy is independent.
     */
    @NonNull
    public CameraState clone() {
        return new CameraState(
                this.cameraId,

                this.cameraOrientation,

                this.previewWidth,
                this.previewHeight,
                this.previewFormat,
                this.previewDisplayedRotation,

                this.pictureWidth,
                this.pictureHeight,
                this.pictureFormat,
                this.pictureJpegQuality,

                this.facing,
                this.minFps,
                this.maxFps,

                this.isZoomSupported,
                this.zoomLevel,
                this.zoomRatio,
                this.maxZoom,
                this.maxZoomRatio,

                this.focusMode,
                this.flashMode,

                this.maxNumDetectedFace,
                this.maxNumFocusArea,
                this.maxNumMeteringArea,

                this.fieldOfView,

                this.cameraType,
                this.hardwareLevel
        );
    }

    @NonNull
    public String toString() {
        // A null cameraType prints as an empty type instead of failing on getName().
        return "CameraState{"
                + "type=" + (cameraType != null ? cameraType.getName() : "")
                + ", hardwareLevel=" + hardwareLevel
                + ", cameraId=" + this.cameraId
                + ", cameraOrientation=" + this.cameraOrientation
                + ", previewWidth=" + this.previewWidth
                + ", previewHeight=" + this.previewHeight
                + ", previewFormat=" + this.previewFormat
                + ", previewDisplayedRotation=" + this.previewDisplayedRotation
                + ", pictureWidth=" + this.pictureWidth
                + ", pictureHeight=" + this.pictureHeight
                + ", pictureFormat=" + this.pictureFormat
                + ", pictureJpegQuality=" + this.pictureJpegQuality
                + ", facing=" + this.facing
                + ", minFps=" + this.minFps
                + ", maxFps=" + this.maxFps
                + ", isZoomSupported=" + this.isZoomSupported
                + ", zoomLevel=" + this.zoomLevel
                + ", zoomRatio=" + this.zoomRatio
                + ", maxZoom=" + this.maxZoom
                + ", maxZoomRatio=" + this.maxZoomRatio
                + ", focusMode='" + this.focusMode + '\''
                + ", flashMode='" + this.flashMode + '\''
                + ", maxNumDetectedFace=" + this.maxNumDetectedFace
                + ", maxNumFocusArea=" + this.maxNumFocusArea
                + ", maxNumMeteringArea=" + this.maxNumMeteringArea
                + '}';
    }

    /**
     * Example: a 1920x1080 preview with rotation 90 reports width 1080 here and height 1920 from
     * getRotatedPreviewHeight.
     */
    public int getRotatedPreviewWidth() {
        if (this.previewDisplayedRotation == 90 || this.previewDisplayedRotation == 270) {
            return this.previewHeight;
        }

        return this.previewWidth;
    }

    public int getRotatedPreviewHeight() {
        if (this.previewDisplayedRotation == 90 || this.previewDisplayedRotation == 270) {
            return this.previewWidth;
        }

        return this.previewHeight;
    }

    /**
     * The picture getters also swap on the preview's displayed rotation; there is no separate
     * picture rotation field.
     */
    public int getRotatedPictureWidth() {
        if (this.previewDisplayedRotation == 90 || this.previewDisplayedRotation == 270) {
            return this.pictureHeight;
        }

        return this.pictureWidth;
    }

    public int getRotatedPictureHeight() {
        if (this.previewDisplayedRotation == 90 || this.previewDisplayedRotation == 270) {
            return this.pictureWidth;
        }

        return this.pictureHeight;
    }
}
