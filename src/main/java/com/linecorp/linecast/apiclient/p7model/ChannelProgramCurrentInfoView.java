/*
 * Immutable snapshot of a live program's current state, covering stream identity and status,
 * counters, ranked viewers, poll and pledge data, and an event statistic. Every field is set once
 * by the constructor, and equals and hashCode compare all thirteen.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelProgramCurrentInfoView implements Serializable {
    private static final long serialVersionUID = 6920615133184101581L;

    private final int guestStreamCount;
    private final int heartCount;
    /**
     * Stored as given; no range check is applied here or to the other counts, so zero or negative
     * values pass through.
     */
    private final int retryPeriodSec;
    private final int rubyCount;
    private final String streamId;
    private final int streamerLevel;
    private final int viewerCount;
    /**
     * The list is stored by reference and returned as is by its getter, so changes made through
     * either reach this object and alter its equals and hashCode.
     */
    private final ArrayList<UserRankingView> viewers;
    private final ProgramStatus programStatus;
    /**
     * pollId and pollCreatedTime are primitives, so they can never be null and always hold
     * whatever number the caller passes.
     */
    private final long pollId;
    private final long pollCreatedTime;
    private final int pledgeAmount;
    private final RankingEventStatView eventStat;

    public ChannelProgramCurrentInfoView(int guestStreamCount, int heartCount, int retryPeriodSec, int rubyCount,
                                         String streamId, int streamerLevel, int viewerCount,
                                         ArrayList<UserRankingView> viewers, ProgramStatus programStatus,
                                         long pollId, long pollCreatedTime, int pledgeAmount,
                                         RankingEventStatView eventStat) {
        this.guestStreamCount = guestStreamCount;
        this.heartCount = heartCount;
        this.retryPeriodSec = retryPeriodSec;
        this.rubyCount = rubyCount;
        this.streamId = streamId;
        this.streamerLevel = streamerLevel;
        this.viewerCount = viewerCount;
        this.viewers = viewers;
        this.programStatus = programStatus;
        this.pollId = pollId;
        this.pollCreatedTime = pollCreatedTime;
        this.pledgeAmount = pledgeAmount;
        this.eventStat = eventStat;
    }
}
