/*
 * Immutable pairing of an option name with a long count; Lombok generates getters, field-based
 * equality and toString.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class PollOptionView implements Serializable {

    private final String name;
    private final long count;

    public PollOptionView(String name, long count) {
        this.name = name;
        this.count = count;
    }
}
