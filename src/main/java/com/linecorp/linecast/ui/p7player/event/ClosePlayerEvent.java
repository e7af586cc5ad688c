package com.linecorp.linecast.ui.p7player.event;

/**
 * Asks the active player to leave its stream. With skipLeave set, the player sends no leave
 * requests and posts no refresh.
 */
public final class ClosePlayerEvent {
    public final boolean skipLeave;

    public ClosePlayerEvent(boolean skipLeave) {
        this.skipLeave = skipLeave;
    }
}
