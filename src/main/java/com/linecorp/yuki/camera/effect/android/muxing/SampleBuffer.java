package com.linecorp.yuki.camera.effect.android.muxing;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A output buffer carrying sample data.
 */
@TargetApi(16)
public final class SampleBuffer {

    /**
     * A buffer data storing the sample payload,
     * to write out to muxer.
     */
    public ByteBuffer data;

    /**
     * A buffer information storing the meta-data about the sample data,
     * like size and presentation timestamp.
     */
    public MediaCodec.BufferInfo info;


    /**
     * Both fields are kept as given; the pool clears and reuses them on release.
     */
    public SampleBuffer(ByteBuffer data, MediaCodec.BufferInfo info) {
        this.data = data;
        this.info = info;
    }

}
