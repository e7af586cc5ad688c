package com.linecorp.yuki.camera.effect.android;

import java.nio.ByteBuffer;

import com.linecorp.yuki.content.android.common.Dimensions;

/**
 * Receives the frame of a still capture.
 */
public interface StillCaptureListener {
    void onCaptureStillFrame(ByteBuffer imageData, Dimensions imageSize);
}
