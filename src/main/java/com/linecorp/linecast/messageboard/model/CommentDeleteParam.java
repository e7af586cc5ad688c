/*
 * Immutable Lombok value that holds a comment id and a reply id.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.Value;

@Value
public class CommentDeleteParam {

    private final String commentId;
    private final String replyId;
}
