/*
 * Immutable rank and score for one event; the title may be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Value;

@Value
public class RankingEventStatView implements Serializable {

    private static final long serialVersionUID = -7587860163773106097L;

    long eventId;
    int rankPosition;
    int rankScore;
    @Nullable String title;

    /**
     * Zero renders "-" and anything above 30 renders "30+", so 7 gives "7" and 31 gives "30+".
     */
    public String getRankPositionText() {
        return rankPosition == 0
                ? "-"
                : rankPosition > 30 ? "30+" : rankPosition + "";
    }
}
