/*
 * Holds an immutable, Serializable summary of four long counters plus a ServerTime value. equals,
 * hashCode and toString cover all five fields. The counters are compared as primitives and
 * timeInfo through its own equals, so equality also depends on how ServerTime defines equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

public final class OnAirResultView implements Serializable {
    /**
     * Serialization identifier. A mismatch with a stored stream makes deserialization fail, so
     * changing it breaks reading earlier serialized results.
     */
    private static final long serialVersionUID = -7295663469945102246L;

    private final long chatCount;
    private final long viewerCount;
    private final long totalFanCount;
    private final long newFanCount;
    private final ServerTime timeInfo;

    public OnAirResultView(long chatCount, long viewerCount, long totalFanCount, long newFanCount, ServerTime timeInfo) {
        this.chatCount = chatCount;
        this.viewerCount = viewerCount;
        this.totalFanCount = totalFanCount;
        this.newFanCount = newFanCount;
        this.timeInfo = timeInfo;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnAirResultView)) return false;
        final OnAirResultView other = (OnAirResultView) o;
        // The long fields are compared first with != and return false at the first mismatch,
        // before timeInfo is consulted.
        if (this.getChatCount() != other.getChatCount()) return false;
        if (this.getViewerCount() != other.getViewerCount()) return false;
        if (this.getTotalFanCount() != other.getTotalFanCount()) return false;
        if (this.getNewFanCount() != other.getNewFanCount()) return false;
        final Object this$timeInfo = this.getTimeInfo();
        final Object other$timeInfo = other.getTimeInfo();
        if (this$timeInfo == null ? other$timeInfo != null : !this$timeInfo.equals(other$timeInfo)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $chatCount = this.getChatCount();
        // Each long is folded to an int by XORing its two halves, so a non-negative value below
        // 2^32 contributes itself. For example, chatCount 10 moves the result from 1 to 1*59+10 =
        // 69.
        result = result * PRIME + (int) ($chatCount ^ ($chatCount >>> 32));
        final long $viewerCount = this.getViewerCount();
        result = result * PRIME + (int) ($viewerCount ^ ($viewerCount >>> 32));
        final long $totalFanCount = this.getTotalFanCount();
        result = result * PRIME + (int) ($totalFanCount ^ ($totalFanCount >>> 32));
        final long $newFanCount = this.getNewFanCount();
        result = result * PRIME + (int) ($newFanCount ^ ($newFanCount >>> 32));
        final Object $timeInfo = this.getTimeInfo();
        // A null timeInfo contributes 0, so hashCode still works when no time information was set.
        result = result * PRIME + ($timeInfo == null ? 0 : $timeInfo.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "OnAirResultView(chatCount=" + this.getChatCount() + ", viewerCount=" + this.getViewerCount() + ", totalFanCount=" + this.getTotalFanCount() + ", newFanCount=" + this.getNewFanCount() + ", timeInfo=" + this.getTimeInfo() + ")";
    }

    public final long getChatCount() {
        return this.chatCount;
    }

    public final long getViewerCount() {
        return this.viewerCount;
    }

    public final long getTotalFanCount() {
        return this.totalFanCount;
    }

    public final long getNewFanCount() {
        return this.newFanCount;
    }

    public final ServerTime getTimeInfo() {
        return this.timeInfo;
    }
}
