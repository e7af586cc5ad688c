/*
 * Immutable warning text with its send time, readable through the public final fields or the
 * Lombok getters. Equality and toString cover both fields.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class WarningData implements Serializable {
    private static final long serialVersionUID = 4338768284493246491L;

    @Getter public final String message;
    @Getter public final long sentAt;

    public WarningData(final String message, final long sentAt) {
        this.message = message;
        this.sentAt = sentAt;
    }

}
