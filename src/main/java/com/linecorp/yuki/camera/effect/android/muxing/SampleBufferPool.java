package com.linecorp.yuki.camera.effect.android.muxing;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.util.SparseArray;

import com.linecorp.opengl.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple sample buffer pool,
 * so that it reduces memory allocate/free operations.
 * This implementation exposes three methods,
 * <pre>
 * 1. obtain: obtain a sample buffer
 * 2. release: release a sample buffer
 * 3. preallocate: pre-allocate a couple of sample buffers
 * </pre>
 */
@TargetApi(16)
public final class SampleBufferPool {

    public final SparseArray<Queue<SampleBuffer>> directPool = new SparseArray<>();
    public final SparseArray<Queue<SampleBuffer>> heapPool = new SparseArray<>();
    public long pooledBytes;

    private final int unitSize;
    private final long maxPooledBytes;


    public SampleBufferPool() {
        // 256-byte units and a 5 MiB cap on pooled bytes.
        this(256, 5 * 1024 * 1024);
    }

    private SampleBufferPool(int unitSize, long maxPooledBytes) {
        // NOTE: integer only, and the number must be positive
        this.unitSize = unitSize;
        this.maxPooledBytes = maxPooledBytes;
    }

    /**
     * Returns a buffer back to pool.
     */
    public final void release(SampleBuffer sample) {
        if (sample == null) {
            return;
        }
        final ByteBuffer buffer = sample.data;
        // Cleared before the poolability check, so a rejected buffer is still reset.
        buffer.clear();
        sample.info.set(0, 0, 0, 0);

        // Only capacities of unit size times a power of two are kept; others are left for the
        // garbage collector.
        if (!isPoolable(buffer.capacity())) {
            return;
        }

        final int bucketIndex = bucketIndex(buffer.capacity());
        final SparseArray<Queue<SampleBuffer>> poolingBuffers = buffer.isDirect() ? directPool : heapPool;
        Queue<SampleBuffer> bucket = poolingBuffers.get(bucketIndex);

        if (bucket == null) {
            bucket = new LinkedList<>();
            poolingBuffers.put(bucketIndex, bucket);
        }

        bucket.add(sample);
        pooledBytes += sample.data.capacity();

        if (pooledBytes > maxPooledBytes) {
            // Exceeding the cap trims down to half, not just under it, to avoid trimming on every
            // release.
            trim(maxPooledBytes / 2L);
        }
    }

    /**
     * Trims buffers in pool
     */
    private void trim(long remainingBytes) {
        // Drop buffers, from big buckets to smaller
        int directIndex = directPool.size();
        int heapIndex = heapPool.size();
        // Walks positional indexes of the sparse arrays from the highest, which holds the largest
        // buckets since keys are sorted.
        int currentBucketIndex = Math.max(directIndex, heapIndex) - 1;
        while (currentBucketIndex >= 0) {
            Queue<SampleBuffer> directBuffers = directIndex > currentBucketIndex ? directPool
                    .get(directPool.keyAt(currentBucketIndex)) : null;
            Queue<SampleBuffer> heapBuffers = heapIndex > currentBucketIndex ? heapPool
                    .get(heapPool.keyAt(currentBucketIndex)) : null;
            // Alternates direct and heap buffers from the same bucket until both are empty.
            while (directBuffers != null || heapBuffers != null) {
                if (directBuffers != null) {
                    final SampleBuffer sampleBuffer = directBuffers.poll();
                    if (sampleBuffer != null) {
                        pooledBytes -= sampleBuffer.data.capacity();
                        if (pooledBytes <= remainingBytes) {
                            // Have released enough memory
                            return;
                        }
                    } else {
                        directBuffers = null;
                    }
                }
                if (heapBuffers != null) {
                    final SampleBuffer sampleBuffer = heapBuffers.poll();
                    if (sampleBuffer != null) {
                        pooledBytes -= sampleBuffer.data.capacity();
                        if (pooledBytes <= remainingBytes) {
                            // Have released enough memory
                            return;
                        }
                    } else {
                        heapBuffers = null;
                    }
                }
            }
            currentBucketIndex--;
        }
    }

    /**
     * Returns the buffer with at least the requested capacity.
     */
    public final ByteBuffer obtain(int requestedCapacity, boolean direct) {
        // Allocates a new buffer every time; the pool's queues are not read here.
        final int capacity = roundCapacity(requestedCapacity);
        return direct ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
    }

    /**
     * Smallest k with unitSize·2^k ≥ capacity; e.g. 300 bytes → 2 units → 1, 800 → 4 units → 2.
     */
    public final int bucketIndex(int capacity) {
        if (capacity <= unitSize) {
            return 0;
        }
        int dividedSize = capacity / unitSize;
        if (capacity % unitSize != 0) {
            dividedSize++;
        }
        return MathUtils.floorLog2(dividedSize)
                + (MathUtils.isPowerOfTwo(dividedSize) ? 0 : 1);
    }

    /**
     * E.g. 300 rounds to 512, 800 to 1024.
     */
    private int roundCapacity(int capacity) {
        return unitSize * MathUtils.powerOfTwo(bucketIndex(capacity));
    }

    private boolean isPoolable(int capacity) {
        return (capacity > 0 && capacity % unitSize == 0)
                && MathUtils.isPowerOfTwo(capacity / unitSize);
    }

    /**
     * Pre-allocates the buffers,
     * note that this is done after this object is created.
     * So, it would be not a good idea to call this if you
     * have enough buffers already to use.
     */
    public final void preallocate() {
        // With defaults, 5 MiB/256 = 20480 units, log2 ≈ 14, so bucketLimit is 7.
        final int numUnits = (int) MathUtils.log2((double) maxPooledBytes / unitSize);
        final int maxBucketIndex = bucketIndex(Integer.MAX_VALUE);
        final int bucketLimit = Math.min(10, (numUnits / 2));
        for (int i = 0; i < bucketLimit; i++) {
            if (i > maxBucketIndex) {
                break;
            }
            final int bufferSize = unitSize * MathUtils.powerOfTwo(i);
            // Smaller buckets get more buffers: bucket 0 gets 128, bucket 6 gets 2.
            final int numBuffers = MathUtils.powerOfTwo(bucketLimit - i);
            for (int j = 0; j < numBuffers; j++) {
                final ByteBuffer buffer = obtain(bufferSize, true);
                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                final SampleBuffer sample = new SampleBuffer(buffer, info);
                // Releasing may trim once pooled bytes pass the cap.
                release(sample);
            }
        }
    }

}
