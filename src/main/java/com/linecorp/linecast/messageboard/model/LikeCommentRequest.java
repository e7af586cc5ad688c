/*
 * Immutable value of room, comment and user ids with a RecallInfo list, passed to the constructor
 * in field order.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * 댓글 좋아요 요청 파라미터
 */
@lombok.Value
@AllArgsConstructor
public class LikeCommentRequest {

    String roomId;
    String commentId;
    String userId;
    List<RecallInfo> recallInfos;
}
