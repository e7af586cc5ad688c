/*
 * Immutable record of one VIP user activity: the sending user, the kind of activity and when it
 * was sent. Lombok derives equality and the string form from all three fields. sentAt is a boxed
 * Long and may be null.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.p7chat.model.ActivityType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class VIPUserActivityData implements Serializable {
    private static final long serialVersionUID = 1442009431930688626L;

    @Getter private final User sender;
    @Getter private final ActivityType activityType;
    @Getter private final Long sentAt;

    public VIPUserActivityData(final User sender, final ActivityType activityType, final Long sentAt) {
        this.sender = sender;
        this.activityType = activityType;
        this.sentAt = sentAt;
    }

}
