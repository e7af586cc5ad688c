/*
 * Holds a segmentation mask and its size. When the given rect does not match the frame, it also
 * holds that rect rescaled from frame pixels to mask pixels. Every value is fixed at construction
 * and read through getters.
 */
package com.linecorp.yuki.sensetime;

import android.graphics.Rect;

public class SegmentationData {

    private byte[] segData = null;
    private int segWidth = 0;
    private int segHeight = 0;
    private int cropX = 0;
    private int cropY = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    public SegmentationData(byte[] segData, int segWidth, int segHeight, Rect segRect, int frmWidth, int frmHeight) {
        // The crop values are computed unless the rect's height equals frmWidth and its width
        // equals frmHeight; in that case all four stay 0.
        if (segRect.height() != frmWidth || segRect.width() != frmHeight) {
            int x = segRect.left;
            int y = segRect.top;
            int width = segRect.width();
            int height = segRect.height();

            Rect cropRect = new Rect();
            // Each edge is scaled by mask size over frame size with integer truncation; left 90 in
            // a 720-wide frame with a 128-wide mask gives 16. A zero frame size throws
            // ArithmeticException.
            cropRect.left = x * segWidth / frmWidth;
            cropRect.right = (x + width) * segWidth / frmWidth;
            cropRect.top = y * segHeight / frmHeight;
            cropRect.bottom = (y + height) * segHeight / frmHeight;

            cropWidth = cropRect.width();
            cropHeight = cropRect.height();

            cropX = cropRect.left;
            cropY = cropRect.top;
        }

        // The mask array is kept by reference, not copied.
        this.segData = segData;
        this.segWidth = segWidth;
        this.segHeight = segHeight;
    }

    public byte[] getSegData() {
        return segData;
    }

    public int getSegWidth() {
        return segWidth;
    }

    public int getSegHeight() {
        return segHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getCropX() {
        return cropX;
    }

    public int getCropY() {
        return cropY;
    }
}
