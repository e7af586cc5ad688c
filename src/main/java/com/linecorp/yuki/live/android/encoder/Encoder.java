/*
 * Contract for the video encoders: configure, attach an output listener, start, retune bitrate or
 * fps, stop, release, and report stats.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.live.android.model.MediaInfo;

public interface Encoder {
    void configure(MediaInfo mediaInfo);
    void setOutputListener(EncoderListener listener);

    void start();
    void stop();
    void changeBitrate(int bitrate);
    void setTargetFps(int fps);

    void release();
    EncoderStats getStatus();
}
