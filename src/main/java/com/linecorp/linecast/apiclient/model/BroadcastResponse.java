/*
 * Holds one broadcast as returned by the API. Gson fills the final fields, and Lombok @Data
 * supplies the getters, equals and hashCode. A non-null secret token puts a broadcast in secret
 * mode, where it is identified by that token; otherwise it is identified by channel id plus
 * broadcast id.
 */
package com.linecorp.linecast.apiclient.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public final class BroadcastResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = -6755018130360400974L;

    private final long id;
    private final long channelId;
    private final String title;
    private final long viewerCount;
    private final long starCount;
    private final long loveCount;
    private final long likeCount;
    private final long dislikeCount;
    private final Long chatCount;
    private final ThumbnailURLs thumbnailURLs;
    @Nullable private final String autoPlayURL;
    private final String shareURL;
    private final String oid;
    private final String sid;
    private final String svccode;
    /**
     * The JSON keys carry an "is" prefix, and these fields drop it so that the Lombok getters read
     * isBroadcastingNow() and not isIsBroadcastingNow().
     */
    @SerializedName("isBroadcastingNow") private final boolean broadcastingNow;
    @SerializedName("isArchived") private final boolean archived;
    @SerializedName("isBanned") private final boolean banned;
    @SerializedName("isRadioMode") private final boolean radioMode;
    private final BroadcastLiveStatus liveStatus;
    private final BroadcastArchiveStatus archiveStatus;
    private final Long archiveDuration;
    private final long finishedBroadcastingAt;
    private final long createdAt;
    private final long updatedAt;
    private final ChannelTinyResponse channel;
    private final Extension extension;
    private final float numericAspectRatio;
    private final List<String> tags;
    @Nullable private final String broadcastSecretToken;

    @Data
    public static final class ThumbnailURLs implements Serializable {
        private static final long serialVersionUID = -2974960759711900894L;
        private final String commonLarge, commonSmall, landscape, swipe;
        @Deprecated private final String small, large;
    }

    @Data
    public static final class Extension implements Serializable {
        private static final long serialVersionUID = -1781952811157570821L;
        private final String gameTitle;
        @SerializedName("liked") private final boolean liked;
        @SerializedName("disliked") private final boolean disliked;
    }

    public boolean hasAutoPlayURL() {
        return this.autoPlayURL != null;
    }

    public boolean equalsVideo(long channelId, long videoId) {
        return this.channelId == channelId && this.id == videoId;
    }

    public boolean equalsVideo(String broadcastSecretToken) {
        // Requires this broadcast to be in secret mode, so a null token never matches a non-secret
        // broadcast, even though TextUtils.equals treats two nulls as equal.
        return isSecretMode() && TextUtils.equals(this.broadcastSecretToken, broadcastSecretToken);
    }

    public boolean equalsVideo(BroadcastResponse broadcast) {
        // The mode comes from the argument, not from this object, so swapping the two sides can
        // change the result when only one of them has a token.
        return broadcast.isSecretMode() ? equalsVideo(broadcast.getBroadcastSecretToken())
                : equalsVideo(broadcast.getChannelId(), broadcast.getId());
    }

    public boolean isPortrait() {
        // A ratio of 0.5625 is portrait, 1.0 (square) is not, and 0 counts as portrait.
        return this.numericAspectRatio < 1;
    }

    public boolean isVisible() {
        return isArchived() || isBroadcastingNow();
    }

    public boolean isSecretMode() {
        return broadcastSecretToken != null;
    }
}
