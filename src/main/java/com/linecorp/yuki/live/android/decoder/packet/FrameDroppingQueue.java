/*
 * Bounded queue of 240 packets that hands packets to the consumer right away while resumed and
 * discards stale ones on the way out. Poll skips packets whose deadline has passed and marks the
 * queue as dropping. While dropping, it also skips packets whose keyFrame field is set and whose
 * data NalUnitUtils.isNonKeyFrameNal accepts. Returning a packet clears the drop state. Enqueue
 * tracks a first and last timestamp window and reports its span to the listener. Release pushes a
 * packet back to the front so the next poll returns it.
 */
package com.linecorp.yuki.live.android.decoder.packet;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.NalUnitUtils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Packet queue with non-blocking mechanism, which returns packet without delay.
 */
public final class FrameDroppingQueue implements PacketQueue {
    private PacketPool pool;
    /**
     * Capacity 240 matches the enqueue threshold, so the queue is cleared before put could block
     * on a full deque.
     */
    private LinkedBlockingDeque<Packet> packets;
    private long firstTimestamp = 0;
    private long lastTimestamp = 0;
    private DelayListener listener;
    private Object lock = new Object();
    private boolean paused;
    /**
     * Set by a deadline drop and cleared only when a packet is returned, so it carries across poll
     * calls.
     */
    private boolean dropping;
    /**
     * Packets discarded since the last returned packet; logged once when one is finally returned.
     */
    private int droppedCount;

    private void resetDropState() {
        dropping = false;
        droppedCount = 0;
    }

    public FrameDroppingQueue() {
        this.pool = new PacketPool();
        this.packets = new LinkedBlockingDeque<>(240);
        resetDropState();
        paused = true;
    }

    private long getBufferedDuration() {
        return lastTimestamp - firstTimestamp;
    }

    @Override
    public final Packet poll() {
        // Checked before taking the lock, so a concurrent pause or resume is seen without
        // synchronization.
        if (paused) {
            return null;
        }
        synchronized (lock) {
            while (packets.size() != 0) {
                Packet packet = packets.poll();
                // The window is cleared only when the last packet is taken; it is not moved to the
                // new head.
                if (packets.isEmpty()) {
                    firstTimestamp = 0;
                    lastTimestamp = 0;
                }
                // Notified for every removed packet, including those discarded just below.
                if (packet != null && listener != null) {
                    listener.onBufferedDuration(getBufferedDuration());
                }
                // drop packet when deadline exceeded
                long current = System.currentTimeMillis();
                // A deadline of 0 or less means no deadline; example: deadline 5000 with current
                // 5001 drops the packet and moves on to the next one.
                if (packet.deadline > 0 && packet.deadline <= current) {
                    droppedCount++;
                    dropping = true;
                    continue;
                }
                // This applies only after an earlier deadline drop, because dropping is set only
                // there.
                if (packet.keyFrame && NalUnitUtils.isNonKeyFrameNal(packet.data, packet.length) && dropping) {
                    // a frame was dropped before, so keep dropping non-key-frame NAL units.
                    droppedCount++;
                    continue;
                }
                // finally got not-dropped, return packet.
                if (droppedCount > 0) {
                    DebugLog.logWarning("DecodingQueue", "[VideoHCLog] Frame dropped: " + droppedCount);
                }
                // Clears the drop flag so later packets of this kind are returned again.
                resetDropState();
                return packet;
            }
            // queue drained without a usable packet
            return null;
        }
    }

    @Override
    public final void pause() {
        paused = true;
    }

    @Override
    public final void release(Packet packet) {
        synchronized (lock) {
            // Goes to the head without touching the timestamps or the listener;
            // LinkedBlockingDeque.addFirst throws IllegalStateException if the deque is full.
            packets.addFirst(packet);
        }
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
            // At 240 queued, everything is discarded and the window restarts, so the new packet
            // always has room.
            if (packets.size() >= 240) {
                DebugLog.logError("DecodingQueue", "[VideoHCLog] packet_dropping_detected - " + packets.size() + " / " + 240);
                packets.clear();
                firstTimestamp = 0;
                lastTimestamp = 0;
            }
            if (packets.size() >= 240) {
                DebugLog.logError("DecodingQueue", "FATAL error: queue is not available");
                return false;
            }
            if (timestamp != 0) {
                if (firstTimestamp == 0 && lastTimestamp == 0) {
                    // enqueue first packet
                    firstTimestamp = timestamp;
                }
                lastTimestamp = timestamp;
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
            try {
                // Put runs while holding the lock; if it is interrupted, the packet is not queued
                // and false is returned.
                packets.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
                DebugLog.logError("DecodingQueue", "FATAL: Enqueue failed." + e.getMessage());
                return false;
            }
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

    @Override
    public final void reset() {
        synchronized (lock) {
            packets.clear();
            firstTimestamp = 0;
            lastTimestamp = 0;
            // Drop state is left as it is, so a dropping flag survives reset.
            paused = true;
        }
    }

    @Override
    public final int size() {
        return packets.size();
    }
}
