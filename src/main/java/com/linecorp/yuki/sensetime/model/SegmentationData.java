/*
 * Wraps a segmentation byte buffer with its size and, when a crop is requested, a centred crop box
 * in buffer pixels. The constructor computes the box once. The getters only return stored values,
 * and the buffer comes back as the same array.
 */
package com.linecorp.yuki.sensetime.model;

import androidx.annotation.NonNull;

public class SegmentationData {

    public static final int MAX_SEGMENTATION_WIDTH = 160;

    /**
     * 数据本身
     */
    @NonNull
    private byte[] segData;
    @NonNull
    private int segWidth;
    @NonNull
    private int segHeight;

    /**
     * 处理切边需要用到的数据
     */
    private int cropWidth = 0;
    private int cropHeight = 0;
    private int cropX = 0;
    private int cropY = 0;

    public SegmentationData(byte[] segData, int segWidth, int segHeight,
                            int cameraOrientation, float cropX, float cropY) {
        // With both factors at 1 no crop is computed, and all four crop fields stay 0. For
        // orientations such as 90 or 270 the factors swap first: cropX 0.5 and cropY 1 at 90 give
        // cropWidth equal to segWidth and cropHeight half of segHeight.
        if (cropX != 1.0f || cropY != 1.0f) {
            if ((cameraOrientation % 180) != 0) {
                float temp = cropX;
                //noinspection SuspiciousNameCombination
                cropX = cropY;
                cropY = temp;
            }
            cropWidth = (int) (segWidth * cropX);
            cropHeight = (int) (segHeight * cropY);
            // Offsets centre the crop box; example segWidth 160, segHeight 90, crop 0.5 gives
            // cropWidth 80, cropHeight 45, cropX 40, cropY 22.
            this.cropX = (segWidth - cropWidth) / 2;
            this.cropY = (segHeight - cropHeight) / 2;
        }
        this.segData = segData;
        this.segWidth = segWidth;
        this.segHeight = segHeight;
    }

    public byte[] getSegData() { return segData; }

    public int getSegWidth() { return segWidth; }

    public int getSegHeight() { return segHeight; }

    public int getCropWidth() { return cropWidth; }

    public int getCropHeight() { return cropHeight; }

    public int getCropX() { return cropX; }

    public int getCropY() { return cropY; }
}
