/*
 * Immutable, serializable message carrying a user, a ranking event result view from the API client
 * model, and a boxed send time.
 */
package com.linecorp.linecast.p7chat.model.data;

import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class StreamerRankingEventResultMessageData implements Serializable {
    private static final long serialVersionUID = 1442009431930688626L;

    private final User user;
    /**
     * Serializing this object also writes this field, so when it is non-null RankingEventStatView
     * must be serializable or writing throws NotSerializableException.
     */
    private final RankingEventStatView rankingEventResult;
    private final Long sentAt;

    public StreamerRankingEventResultMessageData(User user, RankingEventStatView rankingEventResult, Long sentAt) {
        this.user = user;
        this.rankingEventResult = rankingEventResult;
        this.sentAt = sentAt;
    }
}
