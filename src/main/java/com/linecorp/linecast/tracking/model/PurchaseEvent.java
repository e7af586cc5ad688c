/*
 * Describes one Adjust event. The revenue and orderId are attached only when currency is non-empty
 * and revenue is above zero.
 */
package com.linecorp.linecast.tracking.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PurchaseEvent {

    @NonNull public String eventName;

    @Nullable public String orderId;

    @Nullable public String currency;

    public double revenue;

    public PurchaseEvent(@NonNull final String eventName) {
        this.eventName = eventName;
    }
}
