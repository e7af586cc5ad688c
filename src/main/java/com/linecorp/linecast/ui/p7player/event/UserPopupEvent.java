package com.linecorp.linecast.ui.p7player.event;

import androidx.annotation.Nullable;

/**
 * A player analytics event posted on the default EventBus: the active PlayerFragment sends its
 * category, action and label to the player's analytics.
 */
public class UserPopupEvent {
    public final String category;
    @Nullable
    public final String action;
    @Nullable
    public final String label;

    public UserPopupEvent(String category, @Nullable String action, @Nullable String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }
}
