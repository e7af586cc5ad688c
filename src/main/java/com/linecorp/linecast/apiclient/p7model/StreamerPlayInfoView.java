/*
 * Play info from the base view, extended with the channel and its following state plus the users
 * watching.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class StreamerPlayInfoView extends PlayInfoView {
    private static final long serialVersionUID = 2133808410839720189L;

    private ChannelFollowingView channelWithFollowing;
    private ArrayList<UserView> viewers;
}
