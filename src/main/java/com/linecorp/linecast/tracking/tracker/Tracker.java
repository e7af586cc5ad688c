/*
 * Defines the common tracker lifecycle: start subscribes the sender, track hands over one item,
 * and stop unsubscribes.
 */
package com.linecorp.linecast.tracking.tracker;

import androidx.annotation.NonNull;

public interface Tracker<T> {
    void track(@NonNull T sendable);

    void start();

    void stop();
}
