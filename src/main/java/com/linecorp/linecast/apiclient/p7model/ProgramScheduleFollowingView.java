/*
 * Serializable data holder pairing one scheduled program with its streamer and following details;
 * Lombok @Data generates accessors, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProgramScheduleFollowingView implements Serializable {

    private static final long serialVersionUID = 3795579157565227927L;

    private StreamerAndFollowingView streamerAndFollowing;

    /**
     * Boxed, so an absent schedule id stays null rather than 0.
     */
    private Long scheduleId;

    private String channelId;
    private String programId;
    private String title;
    private ServerTime timeInfo;
}
