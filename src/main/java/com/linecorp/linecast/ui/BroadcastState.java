package com.linecorp.linecast.ui;

/**
 * The process-wide broadcasting flag; the recorder screen raises it first thing in its onCreate.
 */
public final class BroadcastState {

    private static volatile boolean broadcasting = false;

    private BroadcastState() {
    }

    public static void setBroadcasting(boolean value) {
        broadcasting = value;
    }
}
