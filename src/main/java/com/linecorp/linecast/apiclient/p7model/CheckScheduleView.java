/*
 * Extends the channel record with schedule and streaming data.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@SuppressWarnings("unused")
@EqualsAndHashCode(callSuper = false)
public class CheckScheduleView extends ChannelView {
    private static final long serialVersionUID = -1501143084554607714L;
    ProgramScheduleView programSchedule;
    StreamingUrlInfo streamingUrlInfo;
}
