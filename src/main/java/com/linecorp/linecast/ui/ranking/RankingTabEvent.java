/*
 * Carries a ranking type and period so that only the fragment matching both scrolls to top.
 */
package com.linecorp.linecast.ui.ranking;

public final class RankingTabEvent {
    RankingType type;
    RankingDuration duration;

    public RankingTabEvent(RankingType type, RankingDuration duration) {
        this.type = type;
        this.duration = duration;
    }
}
