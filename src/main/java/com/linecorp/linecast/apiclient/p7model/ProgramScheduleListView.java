/*
 * Serializable wrapper carrying a list of ProgramScheduleView entries; @Data supplies accessors
 * and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProgramScheduleListView implements Serializable {

    private static final long serialVersionUID = 974150567217872779L;

    private List<ProgramScheduleView> scheduleFollowingList;
}
