/*
 * Immutable request reporting a stream with a reason and the reported user's id.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.ReportReason;

import lombok.Value;

@Value
public class ReportStreamRequest {
    ReportReason lmpReportReason;
    String reportedUserId;
    String streamId;
}
