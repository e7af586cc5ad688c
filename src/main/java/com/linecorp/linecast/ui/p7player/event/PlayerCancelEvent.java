package com.linecorp.linecast.ui.p7player.event;

/**
 * Posted when the viewer cancels the player's buffering or network error dialog; reason may be
 * empty.
 */
public final class PlayerCancelEvent {
    public final String reason;

    public PlayerCancelEvent(String reason) {
        this.reason = reason;
    }
}
