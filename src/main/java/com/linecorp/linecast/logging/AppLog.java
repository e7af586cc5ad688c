package com.linecorp.linecast.logging;

/** The app log under a short name; all calls are {@link Logger}'s. */
public final class AppLog extends Logger {

    private AppLog() {
    }
}
