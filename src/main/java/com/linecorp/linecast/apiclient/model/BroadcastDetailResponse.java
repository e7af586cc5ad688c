/*
 * Serializable detail reply for one broadcast, with fields filled from JSON by Gson using the
 * serialized names. It holds the broadcast itself, its live and archived stream addresses, chat,
 * follow state, the owner's account links and related hot casts. getUrlOfAAC chooses a stream by
 * asking the nested broadcast whether it is live now.
 */
package com.linecorp.linecast.apiclient.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Value;

/**
 * Equality and hash code ignore the inherited status.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@AllArgsConstructor
public class BroadcastDetailResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 2274003927071976677L;

    private HLSURLs liveHLSURLs;

    private HLSURLs archivedHLSURLs;

    @SerializedName(value = "item")
    private BroadcastResponse broadcastResponse;

    @SerializedName(value = "chat")
    private ChatInformation chat;

    @SerializedName(value = "isFollowing")
    private boolean following;

    /**
     * Boxed, so it stays null when the reply omits the key.
     */
    @SerializedName(value = "isOAFollowRequired")
    private Boolean isOAFollowRequired;

    @SerializedName(value = "lsaPath")
    private String lsaPath;

    @SerializedName(value = "archiveBroadcastEndAt")
    @Nullable
    private Long archiveBroadcastEndAt;

    private String category;

    private HotCastsWithSection hotCastsWithSection;

    private User user;

    private String description;

    private boolean isUseGift;

    @Value
    public static class HotCastsWithSection implements Serializable {
        private static final long serialVersionUID = -4687158071028215792L;
        private final List<BroadcastResponse> broadcastingBroadcasts;
        private final List<BroadcastResponse> categoryPopularBroadcasts;
        private final List<BroadcastResponse> homeHotBroadcasts;
    }

    @Data
    public static class User implements Serializable {
        private static final long serialVersionUID = -1673693689312184360L;

        @Nullable
        private String twitterScreenName;
        @Nullable
        private String facebookUserName;
        /**
         * The getter is suppressed so the accessor reads hasLineAccount() rather than Lombok's
         * isHasLineAccount().
         */
        @Getter(AccessLevel.NONE)
        private boolean hasLineAccount;

        public boolean hasLineAccount() {
            return hasLineAccount;
        }

        /**
         * Login is inferred only from a screen name being present.
         */
        public boolean isTwitterLoggedIn() {
            return twitterScreenName != null;
        }
    }

    // A broadcast that is live now plays from the live stream, otherwise from the archive.
    public String getUrlOfAAC() {
        final String urlOfAAC;
        // Requires broadcastResponse and the chosen URL set to be non-null.
        if (this.broadcastResponse.isBroadcastingNow()) {
            urlOfAAC = this.liveHLSURLs.getUrlOfAAC();
        } else {
            urlOfAAC = this.archivedHLSURLs.getUrlOfAAC();
        }

        return urlOfAAC;
    }
}
