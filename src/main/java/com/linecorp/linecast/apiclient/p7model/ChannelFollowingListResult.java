/*
 * Mutable serializable result wrapping a list of channels, each paired with its following flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ChannelFollowingListResult implements Serializable {
	private static final long serialVersionUID = -7551666398810264206L;
	private List<ChannelFollowingView> followingList;
}
