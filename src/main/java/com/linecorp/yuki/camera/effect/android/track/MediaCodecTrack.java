/*
 * Drives an Android MediaCodec through the BaseTrack polling loop: setSource creates and starts
 * the codec through subclass hooks, feedInput queues input buffers and drainOutput hands output
 * buffers to the output listener. Codec-config buffers are copied aside and turned into
 * codec-specific data for the output format, which is sent once, just before the first data
 * buffer. End-of-stream flags stop the matching side, and release drains what is left before
 * stopping and freeing the codec.
 */
package com.linecorp.yuki.camera.effect.android.track;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.linecorp.yuki.camera.effect.android.muxing.StopWatch;
import com.linecorp.yuki.camera.effect.android.recorder.Track;
import com.linecorp.yuki.camera.effect.android.recorder.TrackFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

@TargetApi(16)
public abstract class MediaCodecTrack extends BaseTrack {
    protected MediaCodec.BufferInfo inputBufferInfo = new MediaCodec.BufferInfo();
    protected MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set once an end-of-stream buffer is queued or dequeued; canFeedInput and canDrainOutput
     * return false from then on.
     */
    protected boolean inputEos;
    protected boolean outputEos;
    protected MediaCodec codec;
    private ByteBuffer[] outputBuffers;
    private TrackFormat outputFormat;
    /**
     * Copies of the codec-config output buffers since the last setSource, in the order the codec
     * emitted them.
     */
    private ArrayList<ByteBuffer> configBuffers = new ArrayList<ByteBuffer>();
    private CodecConfigListener configListener;
    private boolean formatSent;

    public abstract MediaCodec createCodec() throws Exception;

    protected abstract void onCodecStart(MediaCodec codec, StopWatch watch);

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onRelease();

    protected abstract void onBeforeQueueInput();

    /**
     * @return whether the output buffer is rendered when it is released.
     */
    protected abstract boolean onOutputInfo(MediaCodec.BufferInfo info);

    protected abstract TrackFormat createTrackFormat(MediaCodec codec);

    protected Map<String, ByteBuffer> extractCodecConfig(TrackFormat format, ArrayList<ByteBuffer> configBuffers) {
        return null;
    }

    @Override
    public final synchronized void setSource(StopWatch watch) throws Exception {
        // The handler takes this same lock, so although polling is scheduled here, no batch runs
        // until the codec below has been created and started.
        super.setSource(watch);
        inputEos = false;
        outputEos = false;
        outputFormat = null;
        configBuffers.clear();
        formatSent = false;
        // onCodecStart runs before codec.start() so a subclass can create an input surface, which
        // MediaCodec allows only between configure and start.
        codec = createCodec();
        onCodecStart(codec, watch);
        codec.start();
        updateOutputBuffers(codec);
        onStart();
    }

    @Override
    public final synchronized void release() {
        super.release();
        if (codec != null) {
            // A batch size of 0 drains without limit until the codec has nothing ready, reports
            // end of stream or the listener stops it; errors are swallowed so teardown continues.
            try {
                // Delivers pending output data.
                drainOutput(0, outputListener);
            } catch (Exception ignore) {
            }
            // onStop runs while the codec is still started, so a subclass can signal end of input
            // before codec.stop().
            onStop();
            try {
                codec.stop();
            } catch (Exception ignore) {
            }
            codec.release();
            onRelease();
        }
        // With the codec cleared, later feedInput and drainOutput calls return immediately.
        codec = null;
    }

    @Override
    protected final boolean canDrainOutput() {
        return !outputEos;
    }

    @Override
    protected final boolean canFeedInput() {
        return !inputEos;
    }

    @Override
    protected final synchronized void feedInput(int batchSize, Track.InputListener listener) throws Exception {
        if (codec == null) return;
        // A batchSize of 0 or less means no limit; with 5 the loop queues at most five buffers per
        // poll.
        for (int i = 0; batchSize <= 0 || i < batchSize; i++) {
            if (listener != null && !listener.isEnabled()) break;
            int index = codec.dequeueInputBuffer(0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) break;
            if (index < 0) {
                throw new Exception("Unexpected status of codec.dequeueInputBuffer(): " + index);
            }
            // Below API 21 the buffer comes from the array getter, from 21 on from the per-index
            // getter.
            ByteBuffer byteBuffer = Build.VERSION.SDK_INT < 21 ? codec.getInputBuffers()[index] : codec.getInputBuffer(index);
            if (byteBuffer != null) {
                byteBuffer.clear();
                // The shared BufferInfo is reset so onBeforeQueueInput starts from an empty,
                // untimed, unflagged buffer.
                inputBufferInfo.offset = 0;
                inputBufferInfo.size = 0;
                inputBufferInfo.flags = 0;
                inputBufferInfo.presentationTimeUs = 0;
            }
            onBeforeQueueInput();
            codec.queueInputBuffer(index, inputBufferInfo.offset, inputBufferInfo.size, inputBufferInfo.presentationTimeUs, inputBufferInfo.flags);
            if ((inputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                inputEos = true;
                break;
            }
        }
    }

    @Override
    protected final synchronized void drainOutput(int batchSize, Track.OutputListener listener) throws Exception {
        if (codec == null) return;
        for (int i = 0; batchSize <= 0 || i < batchSize; i++) {
            // The listener can end the batch early by returning false from shouldRestart.
            if (listener != null && !listener.shouldRestart(this)) break;
            int index = codec.dequeueOutputBuffer(outputBufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) break;
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format is only stored here; deliverFormat sends it with the next data
                // buffer, after config buffers have been collected.
                outputFormat = createTrackFormat(codec);
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                updateOutputBuffers(codec);
                continue;
            }
            if (index < 0) {
                throw new Exception("Unexpected status of codec.dequeueOutputBuffer(): " + index);
            }
            ByteBuffer byteBuffer = Build.VERSION.SDK_INT < 21 ? outputBuffers[index] : codec.getOutputBuffer(index);
            if (byteBuffer != null) {
                // Narrows the buffer to its valid bytes: offset 16 with size 1200 gives position
                // 16 and limit 1216.
                byteBuffer.position(outputBufferInfo.offset);
                byteBuffer.limit(outputBufferInfo.offset + outputBufferInfo.size);
            }
            boolean render = false;

            // Config buffers never reach onOutputBuffer; they are copied because the codec reuses
            // the buffer once it is released.
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                configBuffers.add(copy(byteBuffer));
                if (configListener != null) {
                    configListener.onCodecConfig(byteBuffer, outputBufferInfo);
                }
            } else {
                deliverFormat(listener);
                render = onOutputInfo(outputBufferInfo);
                if (listener != null) {
                    listener.onOutputBuffer(this, byteBuffer, outputBufferInfo);
                }
            }

            // Every dequeued index goes back to the codec, rendered to the configured surface only
            // when onOutputInfo returned true.
            codec.releaseOutputBuffer(index, render);
            if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEos = true;
                break;
            }
        }
    }

    private void updateOutputBuffers(MediaCodec codec) {
        if (Build.VERSION.SDK_INT < 21) {
            outputBuffers = codec.getOutputBuffers();
        }
    }

    private static ByteBuffer copy(ByteBuffer src) {
        // Copies the remaining bytes into a new heap buffer readable from 0, then restores the
        // position and limit that put() advanced, so the config listener sees the same window.
        int position = src.position();
        int limit = src.limit();
        ByteBuffer dest = ByteBuffer.allocate(src.remaining());
        dest.order(src.order());
        dest.put(src);
        dest.flip();
        src.position(position);
        src.limit(limit);
        return dest;
    }

    private void deliverFormat(Track.OutputListener listener) {
        // Runs at most once per setSource and only after a format change has been seen; a format
        // already carrying csd-0 is sent unchanged.
        if (formatSent || outputFormat == null) return;

        if (!outputFormat.format.containsKey("csd-0")) {
            Map<String, ByteBuffer> csd = extractCodecConfig(outputFormat, configBuffers);
            if (csd != null) {
                // Codec-specific data supplied by the subclass.
                for (Map.Entry<String, ByteBuffer> entry : csd.entrySet()) {
                    outputFormat.setBuffer(entry.getKey(), entry.getValue());
                }
            } else {
                // Otherwise the collected config buffers are numbered in order.
                int size = configBuffers.size();
                // For example two collected buffers become csd-0 and csd-1; with none, no key is
                // added.
                for (int i = 0; i < size; i++) {
                    ByteBuffer buf = configBuffers.get(i);
                    outputFormat.setBuffer("csd-" + i, buf);
                }
            }
        }
        if (listener != null) {
            listener.onFormatChanged(this, outputFormat);
        }
        formatSent = true;
    }

    public final void setConfigListener(CodecConfigListener listener) {
        this.configListener = listener;
    }

    public interface CodecConfigListener {
        void onCodecConfig(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }
}
