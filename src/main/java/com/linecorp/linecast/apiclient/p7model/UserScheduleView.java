/*
 * Immutable pairing of a schedule ID with its server time information.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class UserScheduleView {
    int scheduleId;
    ServerTime timeInfo;
}
