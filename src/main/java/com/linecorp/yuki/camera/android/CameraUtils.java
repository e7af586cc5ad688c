/*
 * Static helpers over the legacy android.hardware.Camera API, plus one Camera2 id lookup. A
 * process-wide claim lets one caller at a time own the camera. All three fields are read and
 * written only inside blocks synchronized on one monitor object. lockCamera waits for the owner to
 * release, unlockCamera releases only for the matching id, and forceUnlockCamera releases
 * unconditionally. The other methods find camera ids by facing, compute rotation corrections, and
 * choose preview or picture sizes, formats, fps ranges, zoom, focus and flash from a
 * Camera.Parameters. Size and fps choices sort the supported lists in place with the nested
 * comparators, then scan them in order.
 */
package com.linecorp.yuki.camera.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    /**
     * Monitor for the claim: lockCamera waits on it and both unlock methods notify on it.
     */
    private static Object sIsUsingCameraLock = new Object();
    /**
     * Id of the current owner, non-null exactly while sIsUsingCamera is true.
     */
    private static String sIsUsingCameraLockId = null;
    private static boolean sIsUsingCamera = false;

    private CameraUtils() {
    }

    /**
     * Waits at most once, for up to timeout ms, then throws if the camera is still held.
     * Object.wait treats 0 as waiting indefinitely and throws on a negative value. Calling again
     * with the id already holding the claim is not special-cased, so that caller waits and then
     * throws.
     */
    public static void lockCamera(final long timeout, final String lockId) throws Exception {
        synchronized (sIsUsingCameraLock) {
            if (lockId == null) {
                throw new Exception("Camera lock id must not be null");
            }

            if (sIsUsingCamera) {
                // wait releases the monitor, so an unlock on another thread can run and notify
                // this one.
                sIsUsingCameraLock.wait(timeout);
            }

            // Checked again after waking, because the timeout may have run out. Also, notifyAll
            // wakes every waiter, and only the first to re-acquire the monitor gets the camera.
            if (sIsUsingCamera) {
                throw new Exception("Camera is already using.");
            }

            sIsUsingCamera = true;

            sIsUsingCameraLockId = lockId;
        }
    }

    /**
     * Returns false and changes nothing when the id is null or is not the owner's id. Since the
     * stored id is never null while held, a null id can never release.
     */
    public static boolean unlockCamera(final String lockId) {
        synchronized (sIsUsingCameraLock) {
            if (lockId == null || !lockId.equals(sIsUsingCameraLockId)) {
                return false;
            }

            sIsUsingCamera = false;
            sIsUsingCameraLockId = null;

            // Wakes every thread blocked in lockCamera; each one re-checks the flag before
            // claiming.
            sIsUsingCameraLock.notifyAll();
        }
        return true;
    }

    /**
     * Clears the claim whatever its id, so the previous owner's later unlockCamera call returns
     * false.
     */
    public static void forceUnlockCamera() {
        synchronized (sIsUsingCameraLock) {
            sIsUsingCamera = false;
            sIsUsingCameraLockId = null;

            sIsUsingCameraLock.notifyAll();
        }
    }

    /**
     * If Camera.getCameraInfo throws, the freshly constructed CameraInfo is returned with its
     * default field values rather than null.
     */
    public static Camera.CameraInfo getCameraInfo(final int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the first camera index whose facing matches. A null facing or no match also yields
     * 0, so the result cannot tell "not found" from camera 0.
     */
    public static int getCameraIdByFacing(final CameraFacing cameraFacing) {
        if (cameraFacing == null) {
            return 0;
        }

        final int findFacing = cameraFacing.getCameraInfoFacingValue();
        final int numberOfCameras = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
            if (info.facing == findFacing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Falls back to BACK both when the info lookup throws and when the reported facing is neither
     * front nor back.
     */
    public static CameraFacing getCameraFacingById(final int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (final RuntimeException e) {
            e.printStackTrace();

            return CameraFacing.BACK;
        }
        if (info.facing == CameraFacing.FRONT.getCameraInfoFacingValue()) {
            return CameraFacing.FRONT;
        } else if (info.facing == CameraFacing.BACK.getCameraInfoFacingValue()) {
            return CameraFacing.BACK;
        } else {
            return CameraFacing.BACK;
        }
    }

    /**
     * A camera whose info lookup throws is skipped, and the scan continues with the next index.
     */
    public static boolean isSupportedFacing(final CameraFacing cameraFacing) {
        if (cameraFacing == null) {
            return false;
        }

        final int findFacing = cameraFacing.getCameraInfoFacingValue();
        final int numberOfCameras = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == findFacing) {
                    return true;
                }
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Front cameras are mirrored, so their correction is the negated sum of sensor and display
     * angles. Example: front sensor 270 with display 90 gives (360 - 0) % 360 = 0. Example: back
     * sensor 90 with display 0 gives 90.
     */
    public static int getCameraDisplayOrientation(final Context context, final int cameraId) {
        final int degrees = getCurrentDisplayOrientationDegrees(context);
        final Camera.CameraInfo info = CameraUtils.getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // back-facing
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Same arithmetic as the id-based overload, but the sensor angle and facing come from the
     * caller. Anything other than FRONT, including null, takes the back-facing formula.
     */
    public static int getCameraDisplayOrientation(final Context context, final CameraFacing facing, final int sensorOrientation) {
        final int degrees = getCurrentDisplayOrientationDegrees(context);
        if (facing == CameraFacing.FRONT) {
            return (360 - (sensorOrientation + degrees) % 360) % 360;
        } else {
            // back-facing
            return (sensorOrientation - degrees + 360) % 360;
        }
    }

    /**
     * Returns a Surface.ROTATION_* constant, not degrees; getCurrentDisplayOrientationDegrees
     * converts it.
     */
    public static int getCurrentDisplayOrientation(final Context context) {
        final WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = window.getDefaultDisplay();
        final int rotation = display.getRotation();

        return rotation;
    }

    /**
     * ROTATION_0 and any unrecognised value both map to 0 degrees.
     */
    public static int getCurrentDisplayOrientationDegrees(final Context context) {
        int degrees = 0;
        switch (CameraUtils.getCurrentDisplayOrientation(context)) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        return degrees;
    }

    /**
     * If either desired dimension is zero or negative, returns the current preview size unchanged.
     * Otherwise returns the best-ratio size that covers the request, or failing that the largest
     * size seen. It returns null when the supported list is empty.
     */
    public static Camera.Size getReasonablePreviewSize(final Camera.Parameters params, final int sensorOrientation, final int desiredWidth, final int desiredHeight) {
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return params.getPreviewSize();
        }

        int orientationAdjustedDesiredWidth = desiredWidth;
        int orientationAdjustedDesiredHeight = desiredHeight;
        // With a sensor mounted at 90 or 270, the request is swapped into sensor axes. Example:
        // 1080x1920 becomes 1920x1080, a target ratio of about 1.78.
        if (sensorOrientation == 90 || sensorOrientation == 270) {
            orientationAdjustedDesiredWidth = desiredHeight;
            orientationAdjustedDesiredHeight = desiredWidth;
        }

        final float targetRatio = (float) orientationAdjustedDesiredWidth / orientationAdjustedDesiredHeight;
        final long targetPixels = (long) orientationAdjustedDesiredWidth * orientationAdjustedDesiredHeight;

        final List<Camera.Size> sizes = params.getSupportedPreviewSizes();

        // Sorts the list from the parameters in place: nearest aspect ratio first, then, for equal
        // ratios, nearest pixel count to the target.
        Collections.sort(sizes, new RatioComparator(targetRatio, targetPixels));

        long minimumDistancePixels = 0;
        Camera.Size sizeForMinimum = null;
        for (Camera.Size size : sizes) {
            // Thanks to the sort order, the first size covering both dimensions is the
            // closest-ratio size that is big enough.
            if (size.width >= orientationAdjustedDesiredWidth && size.height >= orientationAdjustedDesiredHeight) {
                return size;
            }

            // Despite its name, minimumDistancePixels holds the largest area seen so far. Using <=
            // means a later size with equal area replaces an earlier one.
            long distancePixels = size.width * size.height;
            if (minimumDistancePixels <= distancePixels) {
                minimumDistancePixels = distancePixels;
                sizeForMinimum = size;
            }
        }

        return sizeForMinimum;
    }

    /**
     * Returns the desired format if it is listed, otherwise the first supported format. An empty
     * list makes sizes.get(0) throw.
     */
    public static int getReasonablePreviewFormat(final Camera.Parameters params, final int desiredFormat) {
        final List<Integer> sizes = params.getSupportedPreviewFormats();
        for (final int size : sizes) {
            if (size == desiredFormat) {
                return desiredFormat;
            }
        }
        return sizes.get(0);
    }

    public static boolean isPixel2() {
        // Case-insensitive prefix match, so any model name starting with "Pixel 2" matches.
        return Build.MODEL.matches("(?i)(Pixel 2).*");
    }

    /**
     * Device models whose picture sizes larger than 1920x1080 in both dimensions are skipped by
     * getReasonablePictureSize.
     */
    public static String[] getMiddlePictureSizeModels() {
        return new String[]{"ONEPLUS A6000"};
    }

    /**
     * Chooses from the supported picture sizes with the same axis swap as the preview version.
     * Candidates are limited by a pixel cap and, for listed models, by the middle-size rule. It
     * prefers a size that covers the request, then the largest kept candidate whose ratio matches,
     * then the largest kept candidate. It returns null when nothing passes the filters.
     */
    public static Camera.Size getReasonablePictureSize(final Camera.Parameters params, final int sensorOrientation, final int desiredWidth, final int desiredHeight, final boolean largestSize) {
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return params.getPictureSize();
        }

        int orientationAdjustedDesiredWidth = desiredWidth;
        int orientationAdjustedDesiredHeight = desiredHeight;
        if (sensorOrientation == 90 || sensorOrientation == 270) {
            orientationAdjustedDesiredWidth = desiredHeight;
            orientationAdjustedDesiredHeight = desiredWidth;
        }

        final long targetPixels = (long) orientationAdjustedDesiredWidth * orientationAdjustedDesiredHeight;
        float targetRatio = (float) orientationAdjustedDesiredWidth / orientationAdjustedDesiredHeight;

        // Exact float comparison: 1920x1080 yields the same float as 16f/9f because both round the
        // same exact value. On matching Pixel 2 models that case is re-targeted to 4:3.
        if (targetRatio == 16.0F / 9.0F && isPixel2()) {
            targetRatio = 4.0F / 3.0F;
        }

        final List<Camera.Size> sizes = params.getSupportedPictureSizes();

        // largePixel=true reverses the tie-break: among sizes with equal ratio distance, the one
        // whose pixel count is farthest from the target sorts first.
        Collections.sort(sizes, new RatioComparator(targetRatio, targetPixels, true));

        boolean useMiddleSize = false;

        for (String model : getMiddlePictureSizeModels()) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                useMiddleSize = true;
                break;
            }
        }

        long maximumPictureSize;
        if (largestSize) {
            // The cap is 4096*2304 = 9,437,184 pixels.
            maximumPictureSize = 4096L * 2304L;
        } else {
            // Without largestSize the cap is at most the requested area. A size covering the
            // request then passes only if its area equals the request, which means an exact width
            // and height match.
            maximumPictureSize = Math.min(4096L * 2304L, desiredWidth * desiredHeight);
        }

        long minimumDistancePixels = 0;
        Camera.Size sizeForMinimum = null;
        Camera.Size sizeForRatio = null;
        for (Camera.Size size : sizes) {
            long distancePixels = size.width * size.height;

            if (useMiddleSize) {
                // Only sizes exceeding both 1920 and 1080 are skipped; for example, 2048x1080 is
                // kept.
                if (size.width > 1920 && size.height > 1080) {
                    continue;
                }
            }

            if (distancePixels > maximumPictureSize) {
                continue;
            }

            if (size.width >= orientationAdjustedDesiredWidth && size.height >= orientationAdjustedDesiredHeight) {
                return size;
            }
            // Tracks the largest kept candidate. sizeForRatio is updated only when that same new
            // maximum also matches the target ratio within tolerance.
            if (minimumDistancePixels <= distancePixels) {
                minimumDistancePixels = distancePixels;

                sizeForMinimum = size;
                if (isSameRatio(targetRatio, (float) size.width / size.height)) {
                    sizeForRatio = size;
                }
            }
        }

        // A ratio-matching candidate wins over a merely larger one with a different shape.
        if (sizeForRatio != null) {
            return sizeForRatio;
        }

        return sizeForMinimum;
    }

    /**
     * Absolute tolerance of 0.05. For example, 4:3 (1.333) and 1.3 differ by 0.033, so they count
     * as the same ratio.
     */
    private static boolean isSameRatio(final float ratio1, final float ratio2) {
        return (Math.abs(ratio1 - ratio2) < 0.05f);
    }

    /**
     * Same rule as getReasonablePreviewFormat: the desired format if listed, otherwise the first
     * entry, and an empty list throws.
     */
    public static int getReasonablePictureFormat(final Camera.Parameters params, final int desiredFormat) {
        final List<Integer> sizes = params.getSupportedPictureFormats();
        for (final int size : sizes) {
            if (size == desiredFormat) {
                return desiredFormat;
            }
        }
        return sizes.get(0);
    }

    /**
     * A non-positive desiredFps returns the current preview range. Otherwise the supported ranges
     * are sorted in place and the first is returned. The range values are fps times 1000, which
     * PreviewFpsComparator scales to.
     */
    public static int[] getReasonableFpsRange(final Camera.Parameters params, final int desiredFps) {
        if (desiredFps <= 0) {
            int[] previewFpsRange = new int[2];
            params.getPreviewFpsRange(previewFpsRange);
            return previewFpsRange;
        }

        final List<int[]> sizes = params.getSupportedPreviewFpsRange();

        Collections.sort(sizes, new PreviewFpsComparator(desiredFps));

        return sizes.get(0);
    }

    /**
     * Zoom ratios are percentages in ascending order, so binarySearch applies. A miss converts its
     * insertion point to the first larger ratio, and a target past the end is clamped to the last
     * level. Example: 1.5 becomes 150; in [100,120,140,160] the search returns -4, giving level 3
     * (160). Example: 5.0 gives 500, whose insertion point 4 is clamped to 3.
     */
    public static int getZoomLevel(final Camera.Parameters params, final float desiredZoomRatio) {
        if (!params.isZoomSupported()) {
            return 0;
        }

        final List<Integer> ratios = params.getZoomRatios();
        final int targetZoomRatio = (int) (desiredZoomRatio * 100f + 0.5f);
        int idx = Collections.binarySearch(ratios, targetZoomRatio);
        if (idx < 0) {
            idx = -idx - 1;
        }

        if (idx >= ratios.size()) {
            idx = ratios.size() - 1;
        }
        return idx;
    }

    /**
     * Clamps the level to 0..getMaxZoom and converts the percentage back to a factor, so 150
     * becomes 1.5. Without zoom support it returns 1.
     */
    public static float getZoomRatio(final Camera.Parameters params, int desiredLevel) {
        if (!params.isZoomSupported()) {
            return 1f;
        }

        final List<Integer> sizes = params.getZoomRatios();

        if (desiredLevel < 0) {
            desiredLevel = 0;
        }
        if (desiredLevel > params.getMaxZoom()) {
            desiredLevel = params.getMaxZoom();
        }
        return sizes.get(desiredLevel) / 100f;
    }

    public static boolean isSupportedZoom(final Camera.Parameters params) {
        return params.isZoomSupported();
    }

    /**
     * Returns null when the device reports no focus-mode list. A desired mode that is missing from
     * the list, or null, yields the current focus mode.
     */
    public static String getReasonableFocusMode(final Camera.Parameters params, final String desiredFocusMode) {
        final List<String> sizes = params.getSupportedFocusModes();
        if (sizes == null) {
            return null;
        }

        for (final String size : sizes) {
            if (size.equals(desiredFocusMode)) {
                return desiredFocusMode;
            }
        }
        return params.getFocusMode();
    }

    public static boolean isSupportedFocusMode(final Camera.Parameters params, final String desiredFocusMode) {
        final List<String> sizes = params.getSupportedFocusModes();
        if (sizes == null) {
            return false;
        }

        for (final String size : sizes) {
            if (size.equals(desiredFocusMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the flash list is absent, empty, or contains only "off", meaning there is
     * no usable flash. Otherwise it returns the desired mode if listed, or else the current flash
     * mode.
     */
    public static String getReasonableFlashMode(final Camera.Parameters params, final String desiredFlashMode) {
        final List<String> sizes = params.getSupportedFlashModes();
        if (sizes == null) {
            return null;
        }

        if (sizes.size() <= 0) {
            return null;
        }
        if (sizes.size() == 1 && Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(sizes.get(0))) {
            return null;
        }

        for (final String size : sizes) {
            if (size.equals(desiredFlashMode)) {
                return desiredFlashMode;
            }
        }
        return params.getFlashMode();
    }

    /**
     * True only if the desired mode appears verbatim in a non-null supported list.
     */
    public static boolean isSupportedFlashMode(final Camera.Parameters params, final String desiredFlashMode) {
        final List<String> sizes = params.getSupportedFlashModes();
        if (sizes == null) {
            return false;
        }

        for (final String size : sizes) {
            if (size.equals(desiredFlashMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is at least one flash mode and the list is not just "off".
     */
    public static boolean isSupportedFlashMode(final Camera.Parameters params) {
        final List<String> sizes = params.getSupportedFlashModes();
        if (sizes == null) {
            return false;
        }

        if (sizes.isEmpty()) {
            return false;
        }
        if (sizes.size() == 1 && sizes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
    }

    /**
     * Buffer size is ceil(width * height * bitsPerPixel / 8). Example: 640x480 NV21 (12 bits)
     * gives 460,800 bytes. A null Parameters or preview size gives 0.
     */
    public static int getNumOfBytesOfPreview(final Camera.Parameters params) {
        final Camera.Size size;
        if (params == null) {
            return 0;
        }
        size = params.getPreviewSize();
        if (size == null) {
            return 0;
        }
        final int format = params.getPreviewFormat();
        final int bits = ImageFormat.getBitsPerPixel(format);
        return (int) Math.ceil(size.width * size.height * bits / 8f);
    }

    /**
     * Builds one line per supported preview size, fps range (min ~ max, in fps times 1000),
     * picture size and focus mode, in that order.
     */
    public static String getLogSupportedConfigs(final Camera.Parameters params) {
        final StringBuilder sb = new StringBuilder();
        final List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        final int num = sizes.size();
        for (int i = 0; i < num; i++) {
            final Camera.Size size = sizes.get(i);
            sb.append("Supported Preview Size [");
            sb.append(i);
            sb.append("] w: ");
            sb.append(size.width);
            sb.append(" h: ");
            sb.append(size.height);
            sb.append("\n");
        }

        {
            final List<int[]> fpsList = params.getSupportedPreviewFpsRange();
            final int fpsCount = fpsList.size();
            for (int i = 0; i < fpsCount; i++) {
                final int[] range = fpsList.get(i);
                sb.append("Supported FPS Range [");
                sb.append(i);
                sb.append("] ");
                sb.append(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]);
                sb.append(" ~ ");
                sb.append(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                sb.append("\n");
            }
        }
        {
            final List<Camera.Size> sizes1 = params.getSupportedPictureSizes();
            final int num1 = sizes1.size();
            for (int i = 0; i < num1; i++) {
                final Camera.Size size = sizes1.get(i);
                sb.append("Supported Picture Size [");
                sb.append(i);
                sb.append("] w: ");
                sb.append(size.width);
                sb.append(" h: ");
                sb.append(size.height);
                sb.append("\n");
            }
        }
        {
            final List<String> sizes1 = params.getSupportedFocusModes();
            final int num1 = sizes1.size();
            for (int i = 0; i < num1; i++) {
                final String size = sizes1.get(i);
                sb.append("Supported FocusMode [");
                sb.append(i);
                sb.append("] ");
                sb.append(size);
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getCameraIdByFacing(final CameraManager manager, final CameraFacing cameraFacing) {
        if (manager == null || cameraFacing == null) {
            return null;
        }

        final int lensFacing = CameraFacing.FRONT == cameraFacing ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;

        try {
            String[] cameraIdList = manager.getCameraIdList();
            if (cameraIdList != null) {
                for (final String cameraId : cameraIdList) {
                    CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                    Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == lensFacing) {
                        return cameraId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Orders sizes by how close their aspect ratio is to the target, breaking ties by pixel count.
     * The direction of the tie-break depends on largePixel.
     */
    static class RatioComparator implements Comparator<Camera.Size> {
        private final float targetRatio;
        private final long targetPixels;
        private final boolean largePixel;

        public RatioComparator(final float targetRatio, final long targetPixels) {
            this(targetRatio, targetPixels, false);
        }

        public RatioComparator(final float targetRatio, final long targetPixels, final boolean largePixel) {
            this.targetRatio = targetRatio;
            this.targetPixels = targetPixels;
            this.largePixel = largePixel;
        }

        @Override
        public int compare(final Camera.Size o1, final Camera.Size o2) {
            float ratio1 = Math.abs(this.targetRatio - (float) o1.width / o1.height);
            float ratio2 = Math.abs(this.targetRatio - (float) o2.width / o2.height);
            if (ratio1 < ratio2) {
                return -1;
            } else if (ratio1 > ratio2) {
                return 1;
            } else {
                // The width*height products are computed in int before being widened to long.
                long diff1 = o1.width * o1.height;
                long diff2 = o2.width * o2.height;

                diff1 = Math.abs(targetPixels - diff1);
                diff2 = Math.abs(targetPixels - diff2);

                if (diff1 < diff2) {
                    // With largePixel false, the size nearer the target pixel count sorts first;
                    // largePixel true reverses this.
                    return largePixel ? 1 : -1;
                } else if (diff1 > diff2) {
                    return largePixel ? -1 : 1;
                }

                return 0;
            }
        }
    }

    /**
     * Orders fps ranges by how close their maximum is to the target. On a tie, the range whose
     * minimum is farther from the target comes first. Example with target 30: [15000,30000] and
     * [30000,30000] tie on the maximum, and the minimum distances of 15000 versus 0 put
     * [15000,30000] first.
     */
    static class PreviewFpsComparator implements Comparator<int[]> {
        private final int targetFps;

        public PreviewFpsComparator(final int targetFps) {
            // Scaled by 1000 to match the fps times 1000 units used in the range arrays.
            this.targetFps = targetFps * 1000;
        }

        @Override
        public int compare(final int[] o1, final int[] o2) {
            int diff1 = Math.abs(this.targetFps - o1[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            int diff2 = Math.abs(this.targetFps - o2[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff1 < diff2) {
                return -1;
            } else if (diff1 > diff2) {
                return 1;
            } else {
                diff1 = Math.abs(this.targetFps - o1[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]);
                diff2 = Math.abs(this.targetFps - o2[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]);
                if (diff1 < diff2) {
                    return 1;
                } else if (diff1 > diff2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Orders zoom percentages by their absolute distance from the target percentage.
     */
    static class ZoomLevelComparator implements Comparator<Integer> {
        private final int targetZoomRatio;

        public ZoomLevelComparator(final float targetZoomLevel) {
            // Rounds the factor to a whole percentage the same way getZoomLevel does, so 1.255
            // becomes 126.
            this.targetZoomRatio = (int) (targetZoomLevel * 100f + 0.5f);
        }

        @Override
        public int compare(final Integer o1, final Integer o2) {
            int diff1 = Math.abs(this.targetZoomRatio - o1);
            int diff2 = Math.abs(this.targetZoomRatio - o2);
            if (diff1 < diff2) {
                return -1;
            } else if (diff1 > diff2) {
                return 1;
            }

            return 0;
        }
    }
}
