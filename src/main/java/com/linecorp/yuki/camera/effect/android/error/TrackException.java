/*
 * Checked exception for track failures, with or without a detail message.
 */
package com.linecorp.yuki.camera.effect.android.error;

public final class TrackException extends Exception {
    public TrackException() {
    }

    public TrackException(String detailMessage) {
        super(detailMessage);
    }
}
