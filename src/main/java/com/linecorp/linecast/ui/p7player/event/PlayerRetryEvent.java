package com.linecorp.linecast.ui.p7player.event;

/**
 * Posted when the viewer chooses retry in the player's buffering error dialog.
 */
public final class PlayerRetryEvent {
    public PlayerRetryEvent() {
    }
}
