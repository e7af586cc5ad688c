/*
 * Immutable event summary whose helpers derive elapsed and remaining time from the schedule info,
 * clamped to the event's duration.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;

import java.io.Serializable;

import lombok.Value;

@Value
public class RankingEventTinyInfoView implements Serializable {

    private static final long serialVersionUID = 429594053750448570L;

    final long id;

    final String title;

    final String smallBannerImageUrl;

    final String bigBannerImageUrl;

    final ServerTime eventScheduleTimeInfo;

    final ScoreMetric scoreMetric;

    final boolean finished;

    @Nullable
    final StreamerTinyView rankingWinner;


    /**
     * Capped at the duration but not floored, so start 100 and now 90 gives -10.
     */
    public long getPassedTime(long timeNow) {

        return Math.min(timeNow - eventScheduleTimeInfo.getStartTime(), eventScheduleTimeInfo.getDuration());
    }

    /**
     * Floored at zero, so duration 60, start 100 and now 130 gives 30; before the start the result
     * exceeds the duration.
     */
    public long getRemainTime(long timeNow) {

        return Math.max(0, eventScheduleTimeInfo.getDuration() - getPassedTime(timeNow));

    }

    /**
     * True while the end time has passed on the server clock but the event is not yet marked
     * finished.
     */
    public boolean isCalculating() {

        return !finished && (eventScheduleTimeInfo.getEndTime() < eventScheduleTimeInfo.getCurrentTime());
    }
}
