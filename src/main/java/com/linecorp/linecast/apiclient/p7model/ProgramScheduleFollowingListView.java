/*
 * Serializable holder for a list of ProgramScheduleFollowingView entries, with accessors, equals,
 * hashCode and toString supplied by Lombok's @Data.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProgramScheduleFollowingListView implements Serializable {
    private static final long serialVersionUID = -3556399885388494172L;

    private List<ProgramScheduleFollowingView> scheduleFollowingList;
}
