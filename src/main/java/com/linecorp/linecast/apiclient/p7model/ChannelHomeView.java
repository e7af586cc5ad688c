/*
 * Mutable serializable view combining a channel home program summary with the channel and its
 * following state.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelHomeView implements Serializable {
	private static final long serialVersionUID = 3854180499189435972L;
    private ChannelHomeProgramView channelHomeProgram;
    private ChannelWithFollowingView channelWithFollowing;

}
