/*
 * Immutable value of room, comment and user ids, all set once through the constructor.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.AllArgsConstructor;

/**
 * 댓글 삭제 요청 파라미터
 */
@lombok.Value
@AllArgsConstructor
public class DeleteCommentRequest {

    String roomId;
    String commentId;
    String userId;
}
