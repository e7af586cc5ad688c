package com.linecorp.linecast.ui.p7player.event;

import androidx.annotation.Nullable;

/**
 * The same player analytics event as UserPopupEvent under the name other screens post it with;
 * EventBus hands it to UserPopupEvent's subscribers.
 */
public class AnalyticsEvent extends UserPopupEvent {

    public AnalyticsEvent(String category, @Nullable String action, @Nullable String label) {
        super(category, action, label);
    }
}
