/*
 * Same shape as ReportCommentRequest with an added replyId, so the report points at a reply
 * through room, comment and reply ids; instances are immutable and compared on all five fields.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode
@Value
@ToString
public class ReportReplyRequest {
    private final String roomId;
    private final String commentId;
    private final String replyId;
    private final String userId;
    private final String reason;

    public ReportReplyRequest(String roomId, String commentId, String replyId, String userId, String reason) {
        this.roomId = roomId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.userId = userId;
        this.reason = reason;
    }
}
