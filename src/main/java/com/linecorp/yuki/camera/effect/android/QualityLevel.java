/*
 * Capture presets holding width, height, video bitrate, audio bitrate and frame rate for each
 * level. DEVICE_DEFAULT carries zero in every field.
 */
package com.linecorp.yuki.camera.effect.android;

public enum QualityLevel {
    DEVICE_DEFAULT(0, 0, 0, 0, 0),
    /**
     * LOW is 360x640 at 24 frames per second, the only level below 30.
     */
    LOW(360, 640, 1200000, 1200000, 24),
    MIDDLE(540, 960, 5000000, 2000000, 30),
    HIGH(720, 1280, 7500000, 2000000, 30),
    VERY_HIGH(1080, 1920, 10000000, 2200000, 30);

    final int width;
    final int height;
    final int videoBitrate;
    final int audioBitrate;
    final int frameRate;

    QualityLevel(int width, int height, int videoBitrate, int audioBitrate, int frameRate) {
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.frameRate = frameRate;
    }
}
