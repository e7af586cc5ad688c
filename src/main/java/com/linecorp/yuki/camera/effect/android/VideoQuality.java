package com.linecorp.yuki.camera.effect.android;

public enum VideoQuality {
    DEVICE_DEFAULT(0, 0, 0, 0, 0),
    LOW(360, 640, 1200000, 1200000, 24),
    MIDDLE(540, 960, 5000000, 2000000, 30),
    HIGH(720, 1280, 7500000, 2000000, 30),
    VERY_HIGH(1080, 1920, 10000000, 2200000, 30);
    
    final int bitrate;
    final int frameRate;
    public final int height;
    final int maxBitrate;
    public final int width;

    private VideoQuality(int width, int height, int bitrate, int maxBitrate, int frameRate) {
        // Presets for width, height, bitrate, max bitrate and frame rate. Width is smaller than
        // height in each sized preset, and DEVICE_DEFAULT sets every value to zero.
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.maxBitrate = maxBitrate;
        this.frameRate = frameRate;
    }
}
