package com.linecorp.linecast.log;

import com.linecorp.linecast.logging.Logger;

/** The app log under the name the player and screen code use; all calls are {@link Logger}'s. */
public final class AppLogger extends Logger {

    private AppLogger() {
    }
}
