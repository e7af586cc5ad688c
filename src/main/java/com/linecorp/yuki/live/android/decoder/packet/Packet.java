package com.linecorp.yuki.live.android.decoder.packet;

import java.lang.ref.WeakReference;

/**
 * Holds parsed NAL unit.
 */

public final class Packet {
    public byte[] data;
    public int length;
    public boolean keyFrame;
    public long timestamp;
    public long deadline;
    public boolean marked;
    public WeakReference<PacketPool> owner;

    /**
     * The pool is held weakly, so a packet does not keep its pool alive.
     */
    public Packet(PacketPool owner) {
        this.owner = new WeakReference<>(owner);
    }

    /**
     * With extractAndCopyNalUnit the bytes are copied into a buffer the packet reuses, otherwise
     * the packet points at the caller's array, which must then stay unchanged until it is
     * consumed. A null or empty input leaves data null.
     */
    public final void fill(byte[] nalUnits,
              int nalUnitLength,
              boolean keyFrame,
              long timestamp,
              long deadline,
              boolean needSpecificPositionCopy,
              boolean extractAndCopyNalUnit) {
        if (nalUnits != null && nalUnitLength > 0) {
            if (extractAndCopyNalUnit) {
                // copy into the packet's own buffer
                if (data == null || data.length < nalUnitLength) {
                    // if data is null or smaller than needed, allocate twice the needed amount of bytes
                    // so that bursts of packets don't force a reallocation every time.
                    this.data = new byte[nalUnitLength * 2];
                }
                System.arraycopy(nalUnits, 0, this.data, 0, nalUnitLength);
            } else {
                // pass only reference
                this.data = nalUnits;
            }
        } else {
            this.data = null;
            this.length = 0;
        }
        this.keyFrame = keyFrame;
        // This runs after the else branch, so length is always set to nalUnitLength, even when
        // data is null.
        this.length = nalUnitLength;
        this.timestamp = timestamp;
        this.deadline = deadline;
        this.marked = needSpecificPositionCopy;
    }
}
