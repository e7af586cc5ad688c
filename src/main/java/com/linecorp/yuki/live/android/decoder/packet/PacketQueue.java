/*
 * Contract shared by the buffered and frame-dropping queues so either can be plugged in: producers
 * enqueue NAL unit data with timing, consumers poll, pause and resume gate polling, and reset
 * clears.
 */
package com.linecorp.yuki.live.android.decoder.packet;

/**
 * queue interface for injection of buffering control mechanism
 */

public interface PacketQueue {
    Packet poll();
    void pause();
    void release(Packet packet);
    void setListener(DelayListener listener);
    boolean enqueue(byte[] nalUnits,
                    int nalUnitLength,
                    boolean isNonKeyFrame,
                    long timestamp,
                    long deadline,
                    boolean needSpecificPositionCopy,
                    boolean extractAndCopyNalUnit);
    void resume();
    void reset();
    int size();

}
