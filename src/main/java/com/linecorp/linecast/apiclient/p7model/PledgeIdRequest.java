/*
 * Immutable, non-serializable request body carrying a single pledge ID, with a Lombok getter,
 * equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PledgeIdRequest {

    @Getter
    private final long pledgeId;

    public PledgeIdRequest(long pledgeId) {
        this.pledgeId = pledgeId;
    }
}
