/*
 * Buffers packets in FIFO order behind one lock and hands them out only after resume; while
 * paused, poll returns null so packets pile up. Enqueue and poll keep a start and end timestamp,
 * and their difference is reported to the listener as the buffered duration after each change.
 * Once 1000 packets are queued, enqueue clears the queue before adding. The queue starts paused,
 * and reset clears it and pauses it again.
 */
package com.linecorp.yuki.live.android.decoder.packet;

import com.linecorp.yuki.base.android.DebugLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Packet queue with buffering mechanism, returns packets only while resumed.
 */
public final class BufferedPacketQueue implements PacketQueue {
    /**
     * Guarded by lock in enqueue, poll and reset; size reads it without the lock.
     */
    private Queue<Packet> packets;
    private PacketPool pool;
    /**
     * Timestamp of the oldest buffered packet; start and end both 0 mean the window is empty.
     */
    private long startTimestamp = 0;
    private long endTimestamp = 0;
    private DelayListener listener;
    private Object lock = new Object();

    /**
     * Public and written without the lock; true until resume is called.
     */
    public boolean paused;

    public BufferedPacketQueue(DelayListener listener) {
        pool = new PacketPool();
        packets = new LinkedList<>();
        this.listener = listener;
        paused = true;
    }

    @Override
    public final void pause() {
        paused = true;
    }

    @Override
    public final void release(Packet packet) {
        // no-op for buffered queue
    }

    @Override
    public final void setListener(DelayListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean enqueue(byte[] nalUnits,
                                 int nalUnitLength,
                                 boolean isNonKeyFrame,
                                 long timestamp,
                                 long deadline,
                                 boolean needSpecificPositionCopy,
                                 boolean extractAndCopyNalUnit) {
        synchronized (lock) {
            // Example: with 1000 packets queued, the next call drops them all first, so the new
            // packet sits alone and opens a fresh window.
            if (packets.size() >= 1000) {
                DebugLog.logError("BufferedPacketQueue", "reset packet queue due to queue full");
                packets.clear();
                startTimestamp = 0;
                endTimestamp = 0;
            }
            // Maintain buffered packet duration.
            if (timestamp != 0) {
                // Both zero means no timestamped packet since the last clear; packets with
                // timestamp 0 never move the window.
                if (startTimestamp == 0 && endTimestamp == 0) {
                    // enqueue first packet
                    startTimestamp = timestamp;
                }
                endTimestamp = timestamp;
            }
            Packet packet = pool.obtain();
            packet.fill(
                    nalUnits,
                    nalUnitLength,
                    isNonKeyFrame,
                    timestamp,
                    deadline,
                    needSpecificPositionCopy,
                    extractAndCopyNalUnit);
            packets.add(packet);
            if (listener != null) {
                listener.onBufferedDuration(getBufferedDuration());
            }
            return true;
        }
    }

    @Override
    public final void resume() {
        paused = false;
    }

    /**
     * Example: start 1000 and end 4000 give 3000, in the units of the enqueued timestamps.
     */
    public final long getBufferedDuration() {
        return endTimestamp - startTimestamp;
    }

    @Override
    public final Packet poll() {
        synchronized (lock) {
            if (paused) {
                return null;
            } else {
                Packet packet = packets.poll();
                // The window start follows the new head; with heads 1000, 1033, 1066, one poll
                // leaves start 1033 and end 1066, so the duration is 33.
                if (packets.size() == 0) {
                    // no packet left
                    startTimestamp = 0;
                    endTimestamp = 0;
                } else {
                    startTimestamp = packets.element().timestamp;
                }
                // The listener hears only when a packet was actually removed, not on an empty
                // poll.
                if (packet != null && listener != null) {
                    listener.onBufferedDuration(getBufferedDuration());
                }
                return packet;
            }
        }
    }

    @Override
    public final void reset() {
        // Re-pausing makes the consumer get null until resume is called again.
        synchronized (lock) {
            packets.clear();
            startTimestamp = 0;
            endTimestamp = 0;
            paused = true;
        }
    }

    @Override
    public final int size() {
        return packets.size();
    }
}
