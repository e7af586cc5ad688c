/*
 * Immutable request that identifies a comment by room and comment ids, names the user and carries
 * a list of RecallInfo entries.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
public class UnlikeCommentRequest {

    private final String roomId;
    private final String commentId;
    private final String userId;
    /**
     * The constructor keeps the caller's list reference without copying it, so later changes to
     * that list show through this otherwise immutable object.
     */
    private final List<RecallInfo> recallInfos;

    public UnlikeCommentRequest(String roomId, String commentId, String userId, List<RecallInfo> recallInfos) {
        this.roomId = roomId;
        this.commentId = commentId;
        this.userId = userId;
        this.recallInfos = recallInfos;
    }
}
