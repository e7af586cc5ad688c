/*
 * Immutable snapshot of three values: an already-attended flag, an attended day count and a list
 * of DayReward entries. Equality and hashing cover all three, including the list contents.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

public final class AttendanceView {
    private final boolean alreadyAttended;
    private final int attendedDayCount;
    private final ArrayList<DayReward> dayRewards;

    public AttendanceView(final boolean alreadyAttended, final int attendedDayCount, final ArrayList<DayReward> dayRewards) {
        this.alreadyAttended = alreadyAttended;
        this.attendedDayCount = attendedDayCount;
        // The caller's ArrayList is stored as given, not copied. Later changes the caller makes to
        // it show through getDayRewards and change equals and hashCode results.
        this.dayRewards = dayRewards;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AttendanceView)) return false;
        final AttendanceView other = (AttendanceView) o;
        // The two primitive fields are compared with != before the list, whose equals goes element
        // by element through the DayReward values.
        if (this.isAlreadyAttended() != other.isAlreadyAttended()) return false;
        if (this.getAttendedDayCount() != other.getAttendedDayCount()) return false;
        final Object this$dayRewards = this.getDayRewards();
        final Object other$dayRewards = other.getDayRewards();
        if (this$dayRewards == null ? other$dayRewards != null : !this$dayRewards.equals(other$dayRewards))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The boolean contributes 79 for true and 97 for false. For example, true with 3 days and
        // a null list gives ((1*59+79)*59+3)*59+0 = 480555.
        result = result * PRIME + (this.isAlreadyAttended() ? 79 : 97);
        result = result * PRIME + this.getAttendedDayCount();
        final Object $dayRewards = this.getDayRewards();
        result = result * PRIME + ($dayRewards == null ? 0 : $dayRewards.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "AttendanceView(alreadyAttended=" + this.isAlreadyAttended() + ", attendedDayCount=" + this.getAttendedDayCount() + ", dayRewards=" + this.getDayRewards() + ")";
    }

    public final boolean isAlreadyAttended() {
        return this.alreadyAttended;
    }

    public final int getAttendedDayCount() {
        return this.attendedDayCount;
    }

    public final ArrayList<DayReward> getDayRewards() {
        return this.dayRewards;
    }
}
