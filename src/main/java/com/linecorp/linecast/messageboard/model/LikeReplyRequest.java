/*
 * Immutable value shaped like LikeCommentRequest plus replyId, whose place between commentId and
 * userId fixes the constructor argument order.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * 답글 좋아요 요청 파라미터
 */
@lombok.Value
@AllArgsConstructor
public class LikeReplyRequest {

    String roomId;
    String commentId;
    String replyId;
    String userId;
    List<RecallInfo> recallInfos;
}
