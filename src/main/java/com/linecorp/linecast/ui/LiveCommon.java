package com.linecorp.linecast.ui;

/**
 * Process-wide live state shared between screens: whether a live video (the viewer's own guest
 * broadcast in a multi-guest room) currently takes the whole screen.
 */
public final class LiveCommon {
    private static volatile boolean videoFullscreen = false;

    private LiveCommon() {
    }

    public static void setVideoFullscreen(boolean fullscreen) {
        videoFullscreen = fullscreen;
    }
}
