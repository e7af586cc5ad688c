/*
 * Receives the remaining buffered time in milliseconds for status snapshots.
 */
package com.linecorp.videoplayer.exo.remote.logger;

public interface PlayerBufferListener {
    void onRemainBufferSizeChange(long remainBufferSizeMs);
}
