/*
 * Mutable serializable pairing of a channel with a flag saying whether it is followed.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelFollowingView implements Serializable {
    private static final long serialVersionUID = 3796878874282513874L;
	private ChannelView channel;
	private boolean following;

}
