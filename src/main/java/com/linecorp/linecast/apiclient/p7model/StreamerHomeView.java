/*
 * Immutable snapshot of a streamer's home screen: the streamer, the viewer's block, follow and
 * live-push flags, the guest-call applicant, pledge state, profile images, linked social profiles
 * and optional event stats.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;

import java.util.List;

import lombok.Value;

@Value
public class StreamerHomeView {
    boolean block;
    boolean following;
    boolean livePushSetting;
    StreamerView streamer;
    GuestCallApplicant applicant;
    boolean blockedByStreamer;
    boolean ongoingPledge;
    ProfileImageInfoView profileImageInfoList;
    List<SnsUserProfileView> snsUserProfileList;
    @Nullable
    RankingEventStatView streamerEventStat;
}
