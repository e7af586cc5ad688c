/*
 * Immutable, serializable payload for a guest-stream invitation: an applicant flag plus a nested
 * ServerTime holding current, start and end times as long values.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class SendGuestStreamInvitationData implements Serializable {

    private static final long serialVersionUID = 159639950023490811L;

    @Getter
    @EqualsAndHashCode
    @ToString
    public final class ServerTime implements Serializable {

        private static final long serialVersionUID = 3635735381375692404L;

        private final long currentTime;
        private final long startTime;
        private final long endTime;

        public ServerTime(long currentTime, long startTime, long endTime) {
            this.currentTime = currentTime;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private final Boolean applicant;
    private final ServerTime timeInfo;

    public SendGuestStreamInvitationData(Boolean applicant, ServerTime timeInfo) {
        this.applicant = applicant;
        this.timeInfo = timeInfo;
    }
}
