/*
 * Mutable @Data holder for a program currently on air; unlike its siblings it is not Serializable.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class ProgramScheduleOnAirView {

    private Long id;

    private String channelId;
    private String programId;
    private String title;
    private String categoryName;
    private ServerTime timeInfo;
    /**
     * Boxed count, so null means no value.
     */
    private Long viewCount;
    private StreamerTinyView streamer;
}
