/*
 * Immutable Lombok value that names only a room and a user.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.Value;

@Value
public class DeleteCommentAllRequest {

    private final String roomId;
    private final String userId;
}
