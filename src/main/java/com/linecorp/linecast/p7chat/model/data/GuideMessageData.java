/*
 * Immutable serializable pair of a numeric id and a message text, set once in the constructor;
 * Lombok derives equals, hashCode and toString from both fields.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class GuideMessageData implements Serializable {
    private static final long serialVersionUID = -1450769119837657610L;

    @Getter
    private final long id;
    @Getter
    private final String message;

    public GuideMessageData(long id, String message) {
        this.id = id;
        this.message = message;
    }
}
