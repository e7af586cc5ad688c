package com.linecorp.yuki.camera.effect.android.muxing;

import android.annotation.TargetApi;
import android.media.MediaMuxer;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

@TargetApi(18)
public final class SampleInterleaver {

    private static final long oneSecondUs = TimeUnit.SECONDS.toMicros(1L);

    public final int[] muxerTrackIds;
    public final SparseArray<Integer> trackIndexMap;
    public int writtenCount;

    public final TrackQueue[] trackQueues;

    public final long[] trackLatestUs;

    private final int trackCount;
    public final SampleBufferPool bufferPool;

    private final long syncWindowUs;

    /**
     * Track indexes are positions 0..trackCount-1; muxerTrackIds maps them to muxer tracks.
     */
    public SampleInterleaver(int trackCount, long maxQueuedBytes, long syncWindowUs) {
        this.trackCount = trackCount;
        muxerTrackIds = new int[trackCount];
        trackIndexMap = new SparseArray<>();
        trackQueues = new TrackQueue[trackCount];
        trackLatestUs = new long[trackCount];
        bufferPool = new SampleBufferPool();
        // pre-allocate to avoid useless allocate/free of sample buffers
        bufferPool.preallocate();

        this.syncWindowUs = syncWindowUs;
        for (int i = 0; i < trackCount; i++) {
            trackQueues[i] = new TrackQueue(maxQueuedBytes);
        }
    }

    /**
     * Interleaves the queued samples and writes them out to the muxer.
     *
     * @param flush whether all queued samples are written out regardless of synchronization
     */
    public final void writeInterleaved(MediaMuxer muxer, boolean flush) {
        // synchronized sample writing method
        while (true) {
            // Across all tracks, find the sample with the earliest timestamp and write it out
            long earliestUs = Long.MAX_VALUE;
            int earliestTrackIndex = -1;
            boolean fullySynchronized = true;
            // Without flush, one empty track stops the scan so nothing is written until every
            // track has a sample.
            for (int i = 0; i < muxerTrackIds.length; i++) {
                final TrackQueue trackQueue = trackQueues[i];
                final SampleBuffer sampleBuffer = trackQueue.peekSample();

                if (sampleBuffer == null) {
                    fullySynchronized = false;
                    if (!flush) {
                        break;
                    }
                } else {
                    // a track is not synchronized while its queued samples
                    // span less than the sync window
                    final long sampleTimeUs = sampleBuffer.info.presentationTimeUs;
                    // A track is ready once its latest seen sample is at least syncWindowUs after
                    // its queue head.
                    if (trackLatestUs[i] - sampleTimeUs < syncWindowUs) {
                        fullySynchronized = false;
                    }
                    // keep track of the earliest sample
                    if (earliestUs > sampleTimeUs) {
                        earliestUs = sampleTimeUs;
                        earliestTrackIndex = i;
                    }
                }
            }

            // No sample found in any scanned track, so there is nothing to write.
            if (earliestTrackIndex < 0) {
                break;
            }

            // if the latest sample not synchronized enough and not finished,
            // stop all processing until it becomes synchronized.
            if (!(flush || fullySynchronized)) {
                break;
            }

            final SampleBuffer bufferToWrite = trackQueues[earliestTrackIndex].pollSample();
            // Each pass writes one sample, the earliest across tracks, so output is time-ordered.
            muxer.writeSampleData(muxerTrackIds[earliestTrackIndex], bufferToWrite.data, bufferToWrite.info);
            // pool for reuse.
            bufferPool.release(bufferToWrite);
        }
    }

    /**
     * Resets internal states,
     * it doesn't release resources like buffer-pool,
     * in order to avoid allocation of buffers again.
     */
    public final void reset() {
        // The buffer pool and its preallocated buffers are kept; queued samples are dropped rather
        // than returned to it.
        writtenCount = 0;
        addedTrackCount = 0;
        trackIndexMap.clear();
        for (int i = 0; i < trackCount; i++) {
            muxerTrackIds[i] = 0;
            final TrackQueue trackQueue = trackQueues[i];
            trackQueue.samples.clear();
            trackQueue.queuedBytes = 0L;
        }
    }

    /**
     * Number of tracks added so far; the next added track takes this index.
     */
    public int addedTrackCount;
}
