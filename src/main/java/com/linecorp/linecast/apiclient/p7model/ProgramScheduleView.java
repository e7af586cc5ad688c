/*
 * Serializable schedule entry like ProgramScheduleFollowingView, but with a StreamerTinyView
 * instead of follow details.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ProgramScheduleView implements Serializable {

    private static final long serialVersionUID = 5594051205539284880L;

    private StreamerTinyView streamer;

    /**
     * Boxed, so the id can be null.
     */
    private Long scheduleId;

    private String channelId;
    private String programId;
    private String title;
    private ServerTime timeInfo;
}
