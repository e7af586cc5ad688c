package com.linecorp.linecast.ui.p7player.event;

/**
 * A click on a player element, logged by the active player under its log label with targetTs as
 * the click target.
 */
public final class ActionEvent {
    public final String targetTs;

    public ActionEvent(String targetTs) {
        this.targetTs = targetTs;
    }
}
