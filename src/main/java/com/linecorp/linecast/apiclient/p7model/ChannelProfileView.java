/*
 * Mutable serializable holder of one channel-with-following value, with Lombok @Data generating
 * its getter, equals, hashCode and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelProfileView implements Serializable {
    private static final long serialVersionUID = 7996447190069108245L;

    private ChannelWithFollowingView channelWithFollowing;

    /**
     * Written by hand, so Lombok does not generate this setter.
     */
    public void setChannelWithFollowing(ChannelWithFollowingView channelWithFollowing) {
        this.channelWithFollowing = channelWithFollowing;
    }
}
