/*
 * Holds an immutable, Serializable status response: a StreamStatus value, optional ban details, a
 * message, a play URL and a retry period. equals, hashCode and toString cover all five fields. No
 * field is checked or defaulted, so any reference field may be null, and all three methods handle
 * that case.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;

import java.io.Serializable;

public final class OnAirStatusView implements Serializable {
    /**
     * Serialization identifier. Deserialization rejects a stream written with another value, so
     * changing it breaks reading earlier instances.
     */
    private static final long serialVersionUID = -8063338281983336751L;

    private final StreamStatus status;
    private final StreamerBannedView bannedInfo;
    private final String message;
    private final String playUrl;
    // Set by the JSON reader: the server asks the player to go back to the home screen.
    private boolean returnToHome;
    private final int retryPeriodSec;

    /**
     * Assigns the arguments unchanged. bannedInfo, message and playUrl may be null.
     */
    public OnAirStatusView(StreamStatus status, StreamerBannedView bannedInfo, String message,
                           String playUrl, int retryPeriodSec) {
        this.status = status;
        this.bannedInfo = bannedInfo;
        this.message = message;
        this.playUrl = playUrl;
        this.retryPeriodSec = retryPeriodSec;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnAirStatusView)) return false;
        final OnAirStatusView other = (OnAirStatusView) o;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        // StreamStatus is an enum, so equals here is an identity comparison of constants.
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$bannedInfo = this.getBannedInfo();
        final Object other$bannedInfo = other.getBannedInfo();
        // Ban details are compared through StreamerBannedView's own equals, and two null values
        // count as equal.
        if (this$bannedInfo == null ? other$bannedInfo != null : !this$bannedInfo.equals(other$bannedInfo))
            return false;
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
        final Object this$playUrl = this.getPlayUrl();
        final Object other$playUrl = other.getPlayUrl();
        if (this$playUrl == null ? other$playUrl != null : !this$playUrl.equals(other$playUrl)) return false;
        // The retry period is compared last, as a primitive int.
        if (this.getRetryPeriodSec() != other.getRetryPeriodSec()) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 0 : $status.hashCode());
        final Object $bannedInfo = this.getBannedInfo();
        result = result * PRIME + ($bannedInfo == null ? 0 : $bannedInfo.hashCode());
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 0 : $message.hashCode());
        final Object $playUrl = this.getPlayUrl();
        result = result * PRIME + ($playUrl == null ? 0 : $playUrl.hashCode());
        // An int field is added directly without folding. With the four reference fields null and
        // retryPeriodSec 5, the result is 12117361*59 + 5 = 714924304.
        result = result * PRIME + this.getRetryPeriodSec();
        return result;
    }

    @Override
    public final String toString() {
        // playUrl and message appear in full, so any logging of this object includes them
        // verbatim.
        return "OnAirStatusView(status=" + this.getStatus() + ", bannedInfo=" + this.getBannedInfo() + ", message=" + this.getMessage() + ", playUrl=" + this.getPlayUrl() + ", retryPeriodSec=" + this.getRetryPeriodSec() + ")";
    }

    public final StreamStatus getStatus() {
        return this.status;
    }

    public final StreamerBannedView getBannedInfo() {
        return this.bannedInfo;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getPlayUrl() {
        return this.playUrl;
    }

    public final boolean getReturnToHome() {
        return returnToHome;
    }

    public final int getRetryPeriodSec() {
        return this.retryPeriodSec;
    }
}
