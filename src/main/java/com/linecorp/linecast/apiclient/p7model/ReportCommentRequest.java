/*
 * Immutable request reporting a comment with a reason, the reported user's id, and the stream,
 * program, room and message ids plus the message text.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.ReportReason;

import lombok.Value;

@Value
public class ReportCommentRequest {
    ReportReason lmpReportReason;
    String reportedUserId;
    String streamId;
    String programId;
    String roomId;
    String messageId;
    String message;
}
