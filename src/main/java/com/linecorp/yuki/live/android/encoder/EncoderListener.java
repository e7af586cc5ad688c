/*
 * Callbacks for reporting encoder format changes, encoded output buffers with their MediaCodec
 * info, and text messages, each flagged as video or audio.
 */
package com.linecorp.yuki.live.android.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderListener {
    void onFormatChanged(boolean isVideo, MediaFormat format);
    void onOutputBuffer(boolean isVideo, ByteBuffer buf, MediaCodec.BufferInfo info);
    void onMessage(String msg);
}
