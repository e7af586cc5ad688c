/*
 * Holds a string plus an enabled flag the constructor always sets false.
 */
package com.linecorp.linecast.ui.p7player.event;

public final class FlaggedString {
    private final String name;
    public final boolean enabled;

    public FlaggedString(String name) {
        this.name = name;
        this.enabled = false;
    }
}
