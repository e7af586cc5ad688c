package com.linecorp.linecast.ui.p7player.event;

/**
 * Asks the active player to resume playback and reconnect its chat.
 */
public final class ReloadPlayerEvent {
    public ReloadPlayerEvent() {
    }
}
