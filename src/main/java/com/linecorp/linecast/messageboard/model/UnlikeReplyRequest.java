/*
 * Reply counterpart of UnlikeCommentRequest: it adds a replyId, keeps the user and the RecallInfo
 * list, and compares all five fields for equality.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
public class UnlikeReplyRequest {

    private final String roomId;
    private final String commentId;
    private final String replyId;
    private final String userId;
    /**
     * Stored as the same reference that was passed in, with no copy, so edits to the caller's list
     * are visible through getRecallInfos.
     */
    private final List<RecallInfo> recallInfos;

    public UnlikeReplyRequest(String roomId, String commentId, String replyId, String userId, List<RecallInfo> recallInfos) {
        this.roomId = roomId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.userId = userId;
        this.recallInfos = recallInfos;
    }
}
