/*
 * Pairs a channel with a following flag; @Data makes both mutable and includes both in equals and
 * hashCode.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
@SuppressWarnings("unused")
public class ChannelWithFollowingView implements Serializable {
    private static final long serialVersionUID = 8179905466567537263L;

    private ChannelView channel;
    private boolean following;
}
