package com.linecorp.yuki.live.android.decoder.packet;

/**
 * listener interface for buffered duration change
 */
public interface DelayListener {
    /**
     * Receives the newest-minus-oldest timestamp span of queued packets, or 0 once the queue is
     * empty.
     */
    void onBufferedDuration(long duration);
}
