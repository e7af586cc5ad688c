/*
 * Decodes video with a MediaCodec decoder that renders each decoded frame straight to a Surface
 * rather than handing buffers to an output listener, which is why start is refused. createCodec
 * reads inputFormat and the surface, so both must be set before setSource. Decoded presentation
 * times are queued in timestamps, and the flags record whether a frame or the end of stream has
 * come out.
 */
package com.linecorp.yuki.camera.effect.android.track;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.Surface;

import com.linecorp.yuki.camera.effect.android.muxing.StopWatch;
import com.linecorp.yuki.camera.effect.android.recorder.Track;
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

@TargetApi(18)
public final class VideoDecodeTrack extends MediaCodecTrack {
    public TrackFormat inputFormat;

    private Surface surface;
    private boolean ready;
    private boolean inputEnded;
    private boolean frameQueued;
    private Queue<Long> timestamps = new ArrayDeque<Long>();

    public final void setOutputSurface2(Surface surface) {
        this.surface = surface;
        scheduleInput();
    }

    @Override
    public final boolean isReady() {
        // True only between codec start and onStop, whereas the base class reports the running
        // flag.
        return this.ready;
    }

    @Override
    public final void start(Track.OutputListener listener, Looper looper) {
        throw new UnsupportedOperationException(
                "VideoDecodeTrack is not support setOnOutputBufferListener(). " +
                        "Call setOutputSurface() and tryToRenderAFrameToOutputSurface() instead.");
    }

    @Override
    public final MediaCodec createCodec() throws IOException {
        MediaCodec result = null;
        try {
            result = MediaCodec.createDecoderByType(inputFormat.mandatory.mimeType);
            // Configuring with the surface sends decoded frames to it when their buffers are
            // released with render set.
            result.configure(TrackFormat.toMediaFormat(inputFormat.mandatory), surface, null, 0);
            result.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception e) {
            if (result != null) result.release();
            // A decoder that was created but failed to configure is released before the error
            // propagates.
            throw e;
        }
        return result;
    }

    @Override
    protected final void onCodecStart(MediaCodec codec, StopWatch watch) {
        inputEnded = false;
        frameQueued = false;
        // timestamps is created with the track; each start empties it.
        timestamps.clear();
    }

    @Override
    protected final void onStart() {
        this.ready = true;
    }

    @Override
    protected final void onStop() {
        this.ready = false;
    }

    @Override
    protected final void onRelease() {
    }

    @Override
    protected final void onBeforeQueueInput() {
        // Each queued input may produce output, so draining is scheduled right away.
        scheduleOutput();
    }

    @Override
    protected final TrackFormat createTrackFormat(MediaCodec codec) {
        return TrackFormat.mergeFormat(codec.getOutputFormat(), inputFormat);
    }

    @Override
    protected final boolean onOutputInfo(MediaCodec.BufferInfo info) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            inputEnded = true;
        } else {
            timestamps.add(info.presentationTimeUs);
            frameQueued = true;
        }
        // True asks MediaCodecTrack to render every released data buffer, including the
        // end-of-stream one, to the surface.
        return true;
    }
}
