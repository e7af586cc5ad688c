/*
 * Hands out Packet objects, reusing one from the concurrent free list when available and otherwise
 * creating a new one owned by this pool.
 */
package com.linecorp.yuki.live.android.decoder.packet;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PacketPool {

    public Queue<Packet> freePackets;

    public PacketPool() {
        this.freePackets = new ConcurrentLinkedQueue<>();
    }

    public final Packet obtain() {
        Packet packet = freePackets.poll();
        return packet == null ? new Packet(this) : packet;
    }
}
