/*
 * Mutable set of camera settings a caller asks for, starting from the defaults declared at the
 * top. The two static checks compare an old and a new config to tell whether switching needs the
 * camera device reopened or only the preview restarted. Settings that neither check looks at can
 * change without either. clone gives an independent copy to compare against later, and equals
 * compares every setting.
 */
package com.linecorp.yuki.camera.android;

import android.graphics.ImageFormat;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class CameraPreferredConfig {
    public static final float DEFAULT_ZOOM_RATIO = 1f;
    public static final CameraFacing DEFAULT_FACING = CameraFacing.BACK;
    public static final String DEFAULT_FLASH_MODE = CameraMeta.FLASH_MODE_OFF;
    public static final String DEFAULT_FOCUS_MODE = CameraMeta.FOCUS_MODE_CONTINUOUS_VIDEO;

    /**
     * Zero is the sentinel that the preview size, picture size and fps defaults all share.
     */
    public static final int UNKNOWN_VALUE = 0;
    public static final int DEFAULT_PREVIEW_FPS = UNKNOWN_VALUE;
    public static final int DEFAULT_PREVIEW_WIDTH = UNKNOWN_VALUE;
    public static final int DEFAULT_PREVIEW_HEIGHT = UNKNOWN_VALUE;
    public static final int DEFAULT_PREVIEW_FORMAT = ImageFormat.NV21;
    public static final int DEFAULT_PICTURE_FORMAT = ImageFormat.JPEG;
    public static final int DEFAULT_PICTURE_WIDTH = UNKNOWN_VALUE;
    public static final int DEFAULT_PICTURE_HEIGHT = UNKNOWN_VALUE;
    public static final int DEFAULT_PICTURE_QUALITY = 100;


    /**
     * Width and height start at zero and are set independently; nothing here checks that they are
     * positive or that a pair is consistent.
     */
    private int previewWidth = DEFAULT_PREVIEW_WIDTH;
    private int previewHeight = DEFAULT_PREVIEW_HEIGHT;
    private int previewFormat = DEFAULT_PREVIEW_FORMAT;

    private int pictureWidth = DEFAULT_PICTURE_WIDTH;
    private int pictureHeight = DEFAULT_PICTURE_HEIGHT;
    private int pictureFormat = DEFAULT_PICTURE_FORMAT;
    private int pictureJpegQuality = DEFAULT_PICTURE_QUALITY;

    private int fps = DEFAULT_PREVIEW_FPS;
    /**
     * equals compares zoom exactly, but both reopen checks ignore it, so a zoom change alone
     * triggers neither.
     */
    private float zoomRatio = DEFAULT_ZOOM_RATIO;
    private String flashMode = DEFAULT_FLASH_MODE;
    private String focusMode = DEFAULT_FOCUS_MODE;
    private CameraFacing facing = DEFAULT_FACING;
    /**
     * Zero by default. It is compared with != below, so a NaN ratio never equals anything, itself
     * included, and always counts as a change.
     */
    private float displayPreviewRatio = 0f;

    /**
     * Only facing decides a device reopen; != on the enum is an identity check and also works when
     * either side's facing is null.
     */
    public static boolean isNeededToReopenCameraDevice(@NonNull CameraPreferredConfig src, @NonNull CameraPreferredConfig dest) {
        if(src.facing != dest.facing) {
            return true;
        }

        return false;
    }

    /**
     * Preview size, fps and displayPreviewRatio force a preview restart. previewFormat, the
     * picture settings, zoom, flash and focus are checked neither here nor in the device check.
     */
    public static boolean isNeededToReopenCameraPreview(@NonNull CameraPreferredConfig src, @NonNull CameraPreferredConfig dest) {
        if(src.previewWidth != dest.previewWidth) {
            return true;
        }

        if(src.previewHeight != dest.previewHeight) {
            return true;
        }

        if(src.fps != dest.fps) {
            return true;
        }

        if(src.displayPreviewRatio != dest.displayPreviewRatio) {
            return true;
        }

        return false;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getPreviewFormat() {
        return this.previewFormat;
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    public int getPictureWidth() {
        return this.pictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return this.pictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public int getPictureFormat() {
        return this.pictureFormat;
    }

    public void setPictureFormat(int pictureFormat) {
        this.pictureFormat = pictureFormat;
    }

    public int getPictureJpegQuality() {
        return this.pictureJpegQuality;
    }

    public void setPictureJpegQuality(int pictureJpegQuality) {
        this.pictureJpegQuality = pictureJpegQuality;
    }

    public int getFps() {
        return this.fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public float getZoomRatio() {
        return this.zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public CameraFacing getFacing() {
        return this.facing;
    }

    public void setFacing(CameraFacing facing) {
        this.facing = facing;
    }

    public String getFlashMode() {
        return this.flashMode;
    }

    /**
     * No validation here, so null or empty flash modes are stored as given; equals still compares
     * them null-safely through TextUtils.equals.
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFocusMode() {
        return this.focusMode;
    }

    /**
     * TextUtils.isEmpty is true for null as well as for "", so a null argument also throws
     * IllegalArgumentException at runtime.
     */
    public void setFocusMode(@NonNull String focusMode) {
        if(TextUtils.isEmpty(focusMode)) {
            throw new IllegalArgumentException("focusMode is empty string.");
        }

        this.focusMode = focusMode;
    }

    public float getDisplayPreviewRatio() {
        return this.displayPreviewRatio;
    }

    public void setDisplayPreviewRatio(float displayPreviewRatio) {
        this.displayPreviewRatio = displayPreviewRatio;
    }

    /**
     * Every field is a primitive, a String or an enum, so this field-by-field copy leaves the two
     * configs independent: later setters on one never show in the other.
     */
    public CameraPreferredConfig clone() {
        CameraPreferredConfig config = new CameraPreferredConfig();

        config.previewWidth = this.previewWidth;
        config.previewHeight = this.previewHeight;
        config.previewFormat = this.previewFormat;

        config.pictureWidth = this.pictureWidth;
        config.pictureHeight = this.pictureHeight;
        config.pictureFormat = this.pictureFormat;
        config.pictureJpegQuality = this.pictureJpegQuality;

        config.fps = this.fps;
        config.zoomRatio = this.zoomRatio;
        config.flashMode = this.flashMode;
        config.focusMode = this.focusMode;
        config.facing = this.facing;

        config.displayPreviewRatio = this.displayPreviewRatio;

        return config;
    }

    /**
     * The mode strings are wrapped in single quotes, so an empty mode shows as '' in the output.
     */
    public String toString() {
        return "CameraPreferredConfig{"
            + "previewWidth=" + this.previewWidth
            + ", previewHeight=" + this.previewHeight
            + ", previewFormat=" + this.previewFormat

            + ", pictureWidth=" + this.pictureWidth
            + ", pictureHeight=" + this.pictureHeight
            + ", pictureFormat=" + this.pictureFormat
            + ", pictureJpegQuality=" + this.pictureJpegQuality

            + ", fps=" + this.fps
            + ", zoomRatio=" + this.zoomRatio
            + ", flashMode='" + this.flashMode + '\''
            + ", focusMode='" + this.focusMode + '\''
            + ", facing=" + this.facing
            + ", displayPreviewRatio=" +this.displayPreviewRatio
            + '}';
    }

    /**
     * Compares all 13 settings and returns false at the first difference; a null or non-config
     * argument fails the instanceof test. Floats use !=, so 0f equals -0f and NaN equals nothing.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof CameraPreferredConfig)) {
            return false;
        }

        CameraPreferredConfig rhs = (CameraPreferredConfig)obj;

        if(this.previewWidth != rhs.previewWidth) {
            return false;
        }

        if(this.previewHeight != rhs.previewHeight) {
            return false;
        }

        if(this.previewFormat != rhs.previewFormat) {
            return false;
        }

        if(this.pictureWidth != rhs.pictureWidth) {
            return false;
        }

        if(this.pictureHeight != rhs.pictureHeight) {
            return false;
        }

        if(this.pictureFormat != rhs.pictureFormat) {
            return false;
        }

        if(this.pictureJpegQuality != rhs.pictureJpegQuality) {
            return false;
        }

        if(this.fps != rhs.fps) {
            return false;
        }

        if(this.zoomRatio != rhs.zoomRatio) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal, where calling equals on a null field would
        // throw.
        if(!TextUtils.equals(this.flashMode, rhs.flashMode)) {
            return false;
        }

        if(!TextUtils.equals(this.focusMode, rhs.focusMode)) {
            return false;
        }

        if(this.facing != rhs.facing) {
            return false;
        }

        if(this.displayPreviewRatio != rhs.displayPreviewRatio) {
            return false;
        }

        return true;
    }
}
