/*
 * Mutable, serializable holder for a stream's playback data: its status, play URLs, chat
 * locations, server time, counts, pledge details and ranking event. Every field except the stream
 * has Lombok accessors, and Lombok builds toString, equals and hashCode from all fields.
 * getRealTimePlayUrl chooses between the two RTMP URLs.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class PlayInfoView implements Serializable {

    private static final long serialVersionUID = -3416561640045098141L;

    @Setter
    private StreamFollowingView stream;
    @Getter
    @Setter
    private StreamStatus status;
    @Getter
    @Setter
    private String playUrl;
    @Getter
    @Setter
    private String rtmpPlayUrl;
    @Getter
    @Setter
    private String rtmpsPlayUrl;
    @Getter
    @Setter
    private String chatRoomUrl;
    @Getter
    @Setter
    private String chatArchivedPath;
    @Getter
    @Setter
    private String downloadBasePath;
    @Getter
    @Setter
    private ServerTime timeInfo;
    @Getter
    @Setter
    private long rubyCount;
    @Getter
    @Setter
    private long retryPeriodSec;
    @Getter
    @Setter
    private String waterMarkUrl;

    @Getter
    @Setter
    private PledgeInfoView pledge;

    @Getter
    @Setter
    private PledgeInfoView archivedPledge;

    /**
     * May be null, so callers must check it before use.
     */
    @Getter
    @Setter
    @Nullable
    private RankingEventTinyInfoView rankingEvent;

    @Getter
    @Setter
    @Nullable
    private String pkMatchId;

    /**
     * Written by hand, while the other fields get their getters from Lombok.
     */
    public StreamFollowingView getStream() {
        return stream;
    }

    /**
     * @return rtmpsPlayUrl or rtmpPlayUrl if not provided.
     */
    public String getRealTimePlayUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so rtmpsPlayUrl "" with rtmpPlayUrl
        // "x" gives "x". If both are empty, the result is rtmpPlayUrl, which may itself be null.
        return TextUtils.isEmpty(rtmpsPlayUrl) ? rtmpPlayUrl : rtmpsPlayUrl;
    }
}
