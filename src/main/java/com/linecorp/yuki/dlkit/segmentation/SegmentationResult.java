/*
 * Holds one inference result: the raw model output, the mask size (128 by 128, set by the
 * constructor), the placement offsets and scaled size, timings in milliseconds, and the rotation
 * passed in.
 */
package com.linecorp.yuki.dlkit.segmentation;

public final class SegmentationResult {
    public byte[] mask;
    public int height;
    public int width;
    public int offsetX = 0;
    public int offsetY = 0;
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public long processTime = 0L;
    long inferenceTime = 0L;
    float[][][][] data;
    int rotation;

    public SegmentationResult(float[][][][] _data, int _rotation) {
        this.data = _data;
        this.width = 128;
        this.height = 128;
        this.rotation = _rotation;
    }
}
