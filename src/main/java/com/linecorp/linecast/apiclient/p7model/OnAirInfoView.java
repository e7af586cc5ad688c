/*
 * Holds an immutable snapshot of a live stream's counters, viewer ranking list, poll identifiers
 * and optional pledge and event data. The constructor builds the snapshot once, and the getters
 * read it back. Instances are Serializable, and equals, hashCode and toString all cover the same
 * fourteen fields in the same order, so two snapshots are equal only when every field matches. The
 * three @Nullable fields use object types so that an absent value is null rather than zero. Every
 * comparison and hash step handles null explicitly.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;

import java.io.Serializable;
import java.util.List;

public final class OnAirInfoView implements Serializable {
    /**
     * Fixed serialization identifier. Java deserialization rejects a stream written with a
     * different value, so changing it stops previously serialized instances from being read.
     */
    private static final long serialVersionUID = -3617567431719380775L;

    private final String streamId;
    private final int streamerLevel;
    private final long heartCount;
    private final long rubyCount;
    private final long viewerCount;
    /**
     * The constructor keeps the caller's list reference and getViewers returns that same
     * reference. Later changes to the list therefore alter what equals, hashCode and toString see.
     */
    private final List<UserRankingView> viewers;
    private final int guestStreamCount;
    private final int retryPeriodSec;
    private final StreamerType streamerType;
    private final long pollId;
    private final long pollCreatedTime;
    @Nullable
    private final Integer pledgeAmount;
    @Nullable
    private final PledgeStatus pledgeStatus;
    @Nullable
    private final RankingEventStatView eventStat;

    /**
     * Assigns every argument unchanged with no validation, so null is accepted for any reference
     * parameter, not only the three annotated ones.
     */
    public OnAirInfoView(String streamId, int streamerLevel, long heartCount, long rubyCount,
                         long viewerCount, List<UserRankingView> viewers, int guestStreamCount, int retryPeriodSec,
                         StreamerType streamerType, long pollId, long pollCreatedTime, @Nullable Integer pledgeAmount,
                         @Nullable PledgeStatus pledgeStatus,
                         @Nullable RankingEventStatView eventStat) {
        this.streamId = streamId;
        this.streamerLevel = streamerLevel;
        this.heartCount = heartCount;
        this.rubyCount = rubyCount;
        this.viewerCount = viewerCount;
        this.viewers = viewers;
        this.guestStreamCount = guestStreamCount;
        this.retryPeriodSec = retryPeriodSec;
        this.streamerType = streamerType;
        this.pollId = pollId;
        this.pollCreatedTime = pollCreatedTime;
        this.pledgeAmount = pledgeAmount;
        this.pledgeStatus = pledgeStatus;
        this.eventStat = eventStat;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity short-circuit: the same reference is equal without reading any field.
        if (o == this) return true;
        // The instanceof test also rejects null. Because the class is final, no subclass instance
        // can reach the field checks.
        if (!(o instanceof OnAirInfoView)) return false;
        final OnAirInfoView other = (OnAirInfoView) o;
        final Object this$streamId = this.getStreamId();
        final Object other$streamId = other.getStreamId();
        // Two null ids count as equal, a null and a non-null id do not, and otherwise
        // String.equals decides. Later object fields follow the same pattern.
        if (this$streamId == null ? other$streamId != null : !this$streamId.equals(other$streamId)) return false;
        if (this.getStreamerLevel() != other.getStreamerLevel()) return false;
        if (this.getHeartCount() != other.getHeartCount()) return false;
        if (this.getRubyCount() != other.getRubyCount()) return false;
        if (this.getViewerCount() != other.getViewerCount()) return false;
        final Object this$viewers = this.getViewers();
        final Object other$viewers = other.getViewers();
        // List.equals compares element by element in order, so the same viewers in a different
        // order make two views unequal.
        if (this$viewers == null ? other$viewers != null : !this$viewers.equals(other$viewers)) return false;
        if (this.getGuestStreamCount() != other.getGuestStreamCount()) return false;
        if (this.getRetryPeriodSec() != other.getRetryPeriodSec()) return false;
        final Object this$streamerType = this.getStreamerType();
        final Object other$streamerType = other.getStreamerType();
        if (this$streamerType == null ? other$streamerType != null : !this$streamerType.equals(other$streamerType))
            return false;
        if (this.getPollId() != other.getPollId()) return false;
        if (this.getPollCreatedTime() != other.getPollCreatedTime()) return false;
        final Object this$pledgeAmount = this.getPledgeAmount();
        final Object other$pledgeAmount = other.getPledgeAmount();
        // Compares the boxed amounts with equals rather than ==, so two separate Integer objects
        // holding the same value count as equal.
        if (this$pledgeAmount == null ? other$pledgeAmount != null : !this$pledgeAmount.equals(other$pledgeAmount))
            return false;
        final Object this$pledgeStatus = this.getPledgeStatus();
        final Object other$pledgeStatus = other.getPledgeStatus();
        if (this$pledgeStatus == null ? other$pledgeStatus != null : !this$pledgeStatus.equals(other$pledgeStatus))
            return false;
        final Object this$eventStat = this.getEventStat();
        final Object other$eventStat = other.getEventStat();
        if (this$eventStat == null ? other$eventStat != null : !this$eventStat.equals(other$eventStat)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds each field into a running result as result * 59 + fieldHash, starting from 1. A
        // null field contributes 0, and int overflow simply wraps around.
        final int PRIME = 59;
        int result = 1;
        final Object $streamId = this.getStreamId();
        result = result * PRIME + ($streamId == null ? 0 : $streamId.hashCode());
        result = result * PRIME + this.getStreamerLevel();
        final long $heartCount = this.getHeartCount();
        // Folds a long into an int by XORing its high 32 bits into its low 32 bits. For example,
        // 4294967297 (high word 1, low word 1) becomes 4294967296, whose low 32 bits cast to 0,
        // while a small non-negative value such as 5 stays 5.
        result = result * PRIME + (int) ($heartCount ^ ($heartCount >>> 32));
        final long $rubyCount = this.getRubyCount();
        result = result * PRIME + (int) ($rubyCount ^ ($rubyCount >>> 32));
        final long $viewerCount = this.getViewerCount();
        result = result * PRIME + (int) ($viewerCount ^ ($viewerCount >>> 32));
        final Object $viewers = this.getViewers();
        result = result * PRIME + ($viewers == null ? 0 : $viewers.hashCode());
        result = result * PRIME + this.getGuestStreamCount();
        result = result * PRIME + this.getRetryPeriodSec();
        final Object $streamerType = this.getStreamerType();
        // An enum's hashCode is its identity hash, so this result can differ between runs of the
        // app even when the field values are identical.
        result = result * PRIME + ($streamerType == null ? 0 : $streamerType.hashCode());
        final long $pollId = this.getPollId();
        result = result * PRIME + (int) ($pollId ^ ($pollId >>> 32));
        final long $pollCreatedTime = this.getPollCreatedTime();
        result = result * PRIME + (int) ($pollCreatedTime ^ ($pollCreatedTime >>> 32));
        final Object $pledgeAmount = this.getPledgeAmount();
        result = result * PRIME + ($pledgeAmount == null ? 0 : $pledgeAmount.hashCode());
        final Object $pledgeStatus = this.getPledgeStatus();
        result = result * PRIME + ($pledgeStatus == null ? 0 : $pledgeStatus.hashCode());
        final Object $eventStat = this.getEventStat();
        result = result * PRIME + ($eventStat == null ? 0 : $eventStat.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // String concatenation renders null fields as "null" and prints the viewers list through
        // the list's own toString.
        return "OnAirInfoView(streamId=" + this.getStreamId() + ", streamerLevel=" + this.getStreamerLevel() + ", heartCount=" + this.getHeartCount() + ", rubyCount=" + this.getRubyCount() + ", viewerCount=" + this.getViewerCount() + ", viewers=" + this.getViewers() + ", guestStreamCount=" + this.getGuestStreamCount() + ", retryPeriodSec=" + this.getRetryPeriodSec() + ", streamerType=" + this.getStreamerType() + ", pollId=" + this.getPollId() + ", pollCreatedTime=" + this.getPollCreatedTime() + ", pledgeAmount=" + this.getPledgeAmount() + ", pledgeStatus=" + this.getPledgeStatus() + ", eventStat=" + this.getEventStat() + ")";
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final int getStreamerLevel() {
        return this.streamerLevel;
    }

    public final long getHeartCount() {
        return this.heartCount;
    }

    public final long getRubyCount() {
        return this.rubyCount;
    }

    public final long getViewerCount() {
        return this.viewerCount;
    }

    public final List<UserRankingView> getViewers() {
        return this.viewers;
    }

    public final int getGuestStreamCount() {
        return this.guestStreamCount;
    }

    public final int getRetryPeriodSec() {
        return this.retryPeriodSec;
    }

    public final StreamerType getStreamerType() {
        return this.streamerType;
    }

    public final long getPollId() {
        return this.pollId;
    }

    public final long getPollCreatedTime() {
        return this.pollCreatedTime;
    }

    @Nullable
    public final Integer getPledgeAmount() {
        return this.pledgeAmount;
    }

    @Nullable
    public final PledgeStatus getPledgeStatus() {
        return this.pledgeStatus;
    }

    @Nullable
    public final RankingEventStatView getEventStat() {
        return this.eventStat;
    }
}
