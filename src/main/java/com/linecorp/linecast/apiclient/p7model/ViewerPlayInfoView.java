/*
 * Holds the viewer-specific play details on top of PlayInfoView; Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ViewerPlayInfoView extends PlayInfoView {
    private static final long serialVersionUID = 531735272971334822L;

    private boolean blockedByViewer;
    private ChannelWithFollowingView channelWithFollowing;
    private ArrayList<UserRankingView> viewers;
    private int viewerSentHeartCount;
    private List<Long> watchLogTransmissionIntervalSecs;
    /**
     * Marked nullable, so callers must handle a null list rather than assume an empty one.
     */
    @Nullable
    private ArrayList<BookmarkView> bookmarks;
    private GuestCallModeType guestStreamViewMode;
    private int guestStreamCount;
}
