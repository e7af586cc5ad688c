/*
 * Immutable, serializable bundle of what playing a channel program needs: the next schedule,
 * viewer play info, chat room URL, counts, status, channel-with-following data and a download base
 * path. Java serialization of it also writes each nested view, which must then be serializable
 * itself.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus;

import java.io.Serializable;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelProgramPlayInfoView implements Serializable {
    private static final long serialVersionUID = -2906577909985322562L;

    private final ProgramScheduleView nextSchedule;
    private final ViewerPlayInfoView playInfo;
    private final UrlView programChatRoomUrl;
    private final ChannelProgramCountView programCount;
    private final ProgramStatus programStatus;
    private final ChannelWithFollowingView channelWithFollowing;
    /**
     * Held as a plain string; no path joining or validation happens here.
     */
    private final String downloadBasePath;

    public ChannelProgramPlayInfoView(ProgramScheduleView nextSchedule, ViewerPlayInfoView playInfo,
                                      UrlView programChatRoomUrl, ChannelProgramCountView programCount,
                                      ProgramStatus programStatus, ChannelWithFollowingView channelWithFollowing,
                                      String downloadBasePath) {
        this.nextSchedule = nextSchedule;
        this.playInfo = playInfo;
        this.programChatRoomUrl = programChatRoomUrl;
        this.programCount = programCount;
        this.programStatus = programStatus;
        this.channelWithFollowing = channelWithFollowing;
        this.downloadBasePath = downloadBasePath;
    }
}
