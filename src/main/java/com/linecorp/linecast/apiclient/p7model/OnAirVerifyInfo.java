/*
 * Immutable, serializable bundle of what an on-air verification returns: ban and private-stream
 * info, recorder, channel, URLs, schedule id and archiving durations. Lombok's @Value generates an
 * all-args constructor and getters.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Value;

@Value
public class OnAirVerifyInfo implements Serializable {
    private static final long serialVersionUID = -5055415105292466499L;
    private final StreamerBannedView bannedInfo;
    private final PrivateStreamView privateStreamInfo;
    private final OnAirDurationSecByArchiving onAirDurationSecByArchiving;
    private final RecorderSettingView recorderSetting;
    private final ChannelView channel;
    @Nullable
    private final TestStreamSettingView testStreamSetting;
    private final StreamingUrlInfo urlInfo;
    private final long scheduleId;
    /**
     * Like testStreamSetting above, this may be absent, so callers must check it before use.
     */
    @Nullable
    private final ObsInfo lastCoverImageInfo;


    @Value
    public static class OnAirDurationSecByArchiving implements Serializable {
        private static final long serialVersionUID = -2566031154305654641L;

        /**
         * Lombok keeps these uppercase names, so the getters come out as getON and getOFF.
         */
        private final long ON;
        private final long OFF;
    }

    /**
     * The live mode of the last stream; absent when the server sends none.
     */
    @Nullable
    private final com.linecorp.linecast.apiclient.p7model.enums.LiveMode liveMode;
}
