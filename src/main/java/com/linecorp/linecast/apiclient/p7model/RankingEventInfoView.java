/*
 * Bundles one ranking event's summary, description entries, ranking list and streamer, plus an
 * optional stat used to tell whether the streamer has joined.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

@Value
public class RankingEventInfoView implements Serializable {

    private static final long serialVersionUID = -6885268121502840503L;

    final RankingEventTinyInfoView eventInfo;
    final List<RankingEventDescriptionView> descriptionList;
    final List<StreamerRankingView> rankingList;
    final StreamerView streamer;
    final boolean joinable;
    @Nullable final RankingEventStatView streamerEventStat;

    /**
     * Joined only when a stat exists and its event id equals this event's id; a null stat means
     * not joined.
     */
    public boolean isJoined() {
        if (streamerEventStat == null) {
            return false;
        }

        return streamerEventStat.getEventId() == eventInfo.getId();
    }
}
