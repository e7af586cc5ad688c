/*
 * Carries one Google Analytics hit, either a screen view built with the one-argument constructor
 * or an event with category, action, label, value and custom dimensions. GoogleAnalyticsTracker
 * sends a screen view when screenName is non-empty and an event when eventCategory is non-empty.
 * If both fields are set, one object sends both.
 */
package com.linecorp.linecast.tracking.model;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.List;

public final class GaHit {

    @Nullable public String screenName;

    @Nullable public String eventCategory, eventAction, eventLabel;

    @Nullable public Long eventValue;

    /**
     * Each pair holds a dimension index and its value. A pair with a null part is skipped when the
     * hit is sent.
     */
    @Nullable public List<Pair<Integer, String>> customDimensions;

    public GaHit(@Nullable final String screenName) {
        this.screenName = screenName;
    }

    public GaHit(@Nullable final String eventCategory,
                 @Nullable final String eventAction,
                 @Nullable final String eventLabel,
                 @Nullable final Long eventValue,
                 @Nullable final List<Pair<Integer, String>> customDimensions) {
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
        this.customDimensions = customDimensions;
    }
}
