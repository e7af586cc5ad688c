/*
 * Immutable value naming one reply by room, comment and reply id, plus a user id.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.AllArgsConstructor;

@lombok.Value
@AllArgsConstructor
public class DeleteReplyRequest {

    String roomId;
    String commentId;
    String replyId;
    String userId;
}
