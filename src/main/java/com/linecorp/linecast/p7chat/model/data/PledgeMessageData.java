/*
 * Immutable serializable snapshot of a pledge: its title, an int gauge and a PledgeStatus from the
 * API client model, all set once in the constructor, with Lombok equality over the three.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PledgeMessageData implements Serializable {
    private static final long serialVersionUID = 8074832326686928364L;

    @Getter
    private final String title;
    @Getter
    private final int gauge;
    @Getter
    private final PledgeStatus status;

    public PledgeMessageData(String title, int gauge, PledgeStatus status) {
        this.title = title;
        this.gauge = gauge;
        this.status = status;
    }
}
