package com.cyvevik.crash;

/**
 * A transport whose availability can be checked.
 */
public interface Transport {

    /**
     * Checked before reuse by TransportHolder.
     */
    boolean isAvailable();
}
