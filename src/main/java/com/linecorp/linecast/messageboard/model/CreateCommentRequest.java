/*
 * Immutable Lombok value for creating a comment in a room, carrying the user id, a cache comment
 * id, the text and recall infos.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.Value;

@Value
public class CreateCommentRequest {

    private final String roomId;
    private final String userId;
    private final String cacheCommentId;
    private final String text;
    private final List<RecallInfo> recallInfos;
}
