/*
 * Immutable Lombok value for creating a reply: room, parent comment id, user id, cache reply id,
 * text and recall infos.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.Value;

@Value
public class CreateReplyRequest {

    private final String roomId;
    private final String commentId;
    private final String userId;
    private final String cacheReplyId;
    private final String text;
    private final List<RecallInfo> recallInfos;
}
