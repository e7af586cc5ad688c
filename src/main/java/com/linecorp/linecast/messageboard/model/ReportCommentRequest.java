/*
 * Immutable report request naming a room, a comment, a user and a reason string; Lombok @Value
 * gives getters, and equality compares all four fields.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode
@ToString
@Value
public class ReportCommentRequest {
    private final String roomId;
    private final String commentId;
    private final String userId;
    private final String reason;

    public ReportCommentRequest(String roomId, String commentId, String userId, String reason) {
        this.roomId = roomId;
        this.commentId = commentId;
        this.userId = userId;
        this.reason = reason;
    }
}
