package com.linecorp.yuki.camera.effect.android.muxing;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.util.SparseArray;

import com.linecorp.yuki.camera.effect.android.recorder.Track;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A muxer session wrapping an actual muxer and its sample interleaver.
 *
 * @see MediaMuxer
 */
@TargetApi(18)
public final class MuxerSession {

    /**
     * An actual muxer.
     */
    public final MediaMuxer muxer;

    /**
     * A maximum number of tracks this muxer session can hold.
     */
    // Note that internal components depend on this value
    public final int maxTracks;
    /**
     * Track lists are public and filled by callers; stop iterates trackIndexes as muxer track ids.
     */
    public List<Integer> trackIndexes = new ArrayList<>();
    public SparseArray<Integer> trackIndexByTrack = new SparseArray<>();
    public SparseArray<Boolean> endOfStreamFlags = new SparseArray<>();
    public Map<Track, Long> lastTimestampByKey = new HashMap<>();
    public boolean started;

    public long maxTimestampUs = Long.MAX_VALUE;
    public boolean finished = false;

    private boolean released;
    public SampleInterleaver sampleInterleaver;

    public MuxerSession(String path, int maxTracks, long maxQueuedBytes, long writeIntervalUs, long maxPresentationTimeUs)
            throws IOException {
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.maxTracks = maxTracks;
        this.sampleInterleaver = new SampleInterleaver(maxTracks, maxQueuedBytes, writeIntervalUs);
        this.maxTimestampUs = maxPresentationTimeUs;
    }

    /**
     * Counts tracks that have an end-of-stream entry, of either value, against maxTracks.
     */
    public final boolean isFull() {
        return endOfStreamFlags.size() >= maxTracks;
    }

    /**
     * Stops the muxer and release the resources.
     */
    public final void stop() {
        // Samples are written only if the muxer was started; otherwise release follows directly.
        if (started) {
            // write out any queued samples before closing
            sampleInterleaver.writeInterleaved(muxer, true);

            // One-byte placeholder; the zero-size info means no payload is written.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(1);

            for (final Integer muxerTrackIndex : trackIndexes) {
                final Boolean inputEos = endOfStreamFlags.get(muxerTrackIndex);
                // A missing entry counts as no end of stream yet.
                if (inputEos != null && inputEos) {
                    continue;
                }
                // mark the end of stream on tracks that have not received it
                final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                muxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo);
            }
        }
        // Called even when not started; the session cannot be reused after this.
        muxer.release();

        sampleInterleaver.reset();
        trackIndexByTrack.clear();
        started = false;
        released = true;
    }

}
