/*
 * Holds one pledge's state from the server and keeps it current on the client. Elapsed, remaining
 * and gauge values come from the amounts and pledgeTimeInfo, and the two update methods move
 * status, currentAmount and completedTime forward, from a pushed OnAirInfoView or from a locally
 * added amount. A null status means the pledge is deleted.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PledgeInfoView implements Serializable {
    private static final long serialVersionUID = -311123867901791000L;

    private final long pledgeId;
    @Nullable
    private PledgeStatus status;
    private final String title;
    private long currentAmount;
    private final long targetAmount;
    private final long timer;
    private final List<PledgeFanTinyInfoView> pledgeFanList;
    private final ServerTime pledgeTimeInfo;
    private Long completedTime;
    private final PledgeStatus finalStatus;
    private final long finalAmount;
    private final long archivedTime;

    /**
     * Once completed, counts up to completedTime without a cap; otherwise counts to serverNow,
     * capped at duration. With start 1000, duration 600 and now 1900, this gives min(900, 600) =
     * 600.
     */
    public long getPassedTime(long serverNow) {
        if (completedTime != null && completedTime != 0)
            return this.completedTime - this.pledgeTimeInfo.getStartTime();

        return Math.min(serverNow - this.pledgeTimeInfo.getStartTime(), this.pledgeTimeInfo.getDuration());
    }

    /**
     * The argument is passed on as the server's current time, and the result never drops below
     * zero.
     */
    public long getRemainTime(long pastTime) {
        return Math.max(0, this.pledgeTimeInfo.getDuration() - this.getPassedTime(pastTime));
    }

    /**
     * Double division, truncated to a whole percent: 30 of 120 gives 25.
     */
    public int getGauge() {
        return (int) (1. * this.getCurrentAmount() / this.getTargetAmount() * 100);
    }

    public boolean isExpired(long serverNow) {
        return this.pledgeTimeInfo.getEndTime() < serverNow;
    }

    public boolean isDeleted() {
        return this.status == null;
    }

    // Returns true when the status changed.
    public boolean update(long serverNow, @Nullable OnAirInfoView inAirInfo) {
        // Status is taken from inAirInfo even when it is null, which marks the pledge deleted.
        boolean changed;

        if (inAirInfo != null) {
            changed = this.status != inAirInfo.getPledgeStatus();
            this.status = inAirInfo.getPledgeStatus();
            // A missing amount keeps the last known value.
            this.currentAmount = inAirInfo.getPledgeAmount() == null ? this.currentAmount : inAirInfo.getPledgeAmount();

            // completedTime is stamped only on the first COMPLETED seen, so the elapsed time stays
            // fixed while COMPLETED; any other status clears it.
            if (this.status == PledgeStatus.COMPLETED && this.completedTime == null) {
                this.completedTime = serverNow;
            } else if (this.status != PledgeStatus.COMPLETED) {
                this.completedTime = null;
            }
        } else {
            // Without pushed data, only the local expiry check can change status.
            if (this.status == PledgeStatus.CREATED && isExpired(serverNow)) {
                this.status = PledgeStatus.FAILED;
                changed = true;
            } else {
                changed = false;
            }
        }

        return changed;
    }

    // Returns true when the status changed.
    public boolean update(long serverNow, int addAmount) {
        // Amounts are only added while CREATED, but the target check below runs for any status.
        // For example, 90 of 100 plus 10 reaches 100 and becomes COMPLETED, so changed is true.
        if (this.status == PledgeStatus.CREATED) {
            this.currentAmount += addAmount;
        }

        boolean changed;
        PledgeStatus oldStatus = this.status;

        if (this.currentAmount >= this.targetAmount) {
            this.status = PledgeStatus.COMPLETED;
            changed = oldStatus != this.status;

            if (this.completedTime == null) {
                this.completedTime = serverNow;
            }
        } else {
            // Falling below target clears completedTime, so getPassedTime counts against serverNow
            // again.
            this.completedTime = null;
            if (this.status == PledgeStatus.CREATED && isExpired(serverNow)) {
                this.status = PledgeStatus.FAILED;
                changed = true;
            } else {
                changed = false;
            }
        }

        return changed;
    }

    /**
     * Takes only amount and status from src; returns this so calls can be chained.
     */
    public PledgeInfoView reset(PledgeInfoView src) {
        this.currentAmount = src.currentAmount;
        this.status = src.status;

        return this;
    }

    public PledgeInfoView reset(long updatedAmount) {
        this.currentAmount = updatedAmount;
        return this;
    }

    /**
     * The new object shares the same pledgeFanList and pledgeTimeInfo references.
     */
    public PledgeInfoView copy() {
        return new PledgeInfoView(
                pledgeId,
                status,
                title,
                currentAmount,
                targetAmount,
                timer,
                pledgeFanList,
                pledgeTimeInfo,
                completedTime,
                finalStatus,
                finalAmount,
                archivedTime);
    }
}
