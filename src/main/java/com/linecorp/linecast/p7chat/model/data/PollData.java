/*
 * Immutable serializable poll event pairing a sentAt time and poll id with a PollInfoView; Lombok
 * equality covers all three fields.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PollData implements Serializable {
    private static final long serialVersionUID = 4390121261732534352L;

    @Getter
    private final Long sentAt;
    @Getter
    private final long pollId;
    @Getter
    private final PollInfoView pollInfo;

    /**
     * This pollId is stored apart from pollInfo's own pollId, and the constructor does not check
     * one against the other.
     */
    public PollData(Long sentAt, long pollId, PollInfoView pollInfo) {
        this.sentAt = sentAt;
        this.pollId = pollId;
        this.pollInfo = pollInfo;
    }
}
