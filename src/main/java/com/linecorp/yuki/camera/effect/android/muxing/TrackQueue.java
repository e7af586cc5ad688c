package com.linecorp.yuki.camera.effect.android.muxing;

import android.annotation.TargetApi;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A queue of the samples of one track, sorted by presentation time.
 */
@TargetApi(16)
public final class TrackQueue {

    /**
     * A drain queue of samples, sorted by timestamp.
     */
    public final PriorityQueue<SampleBuffer> samples = new PriorityQueue<>(100, new PresentationTimeComparator());

    /**
     * A maximum bytes a sample queue can hold.
     */
    public final long maxBytes;

    /**
     * Accumulated size of the samples in the queue.
     */
    public long queuedBytes;

    public TrackQueue() {
        this(5 * 1024 * 1024);
    }

    /**
     * @param maxBytes a maximum bytes a sample queue can hold
     */
    public TrackQueue(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Does not remove the sample or change queuedBytes.
     */
    public final SampleBuffer peekSample() {
        return samples.peek();
    }

    public final SampleBuffer pollSample() {
        final SampleBuffer sampleBuffer = samples.poll();
        if (sampleBuffer == null) {
            return null;
        }
        // Accounting uses buffer capacity, not the sample's size.
        queuedBytes -= sampleBuffer.data.capacity();
        return sampleBuffer;
    }

    static final class PresentationTimeComparator implements Comparator<SampleBuffer> {

        @Override
        public final int compare(SampleBuffer sampleBuffer, SampleBuffer sampleBuffer2) {
            if (sampleBuffer.info.presentationTimeUs < sampleBuffer2.info.presentationTimeUs) {
                return -1;
            } else if (sampleBuffer.info.presentationTimeUs > sampleBuffer2.info.presentationTimeUs) {
                return 1;
            }
            return 0;
        }

    }

}
