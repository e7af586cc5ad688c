/*
 * Immutable request carrying a room id, a user id and a list of CommentDeleteParam entries.
 */
package com.linecorp.linecast.messageboard.model;

import java.util.List;

import lombok.AllArgsConstructor;

@lombok.Value
@AllArgsConstructor
public class DeleteMessageRequest {

    String roomId;
    List<CommentDeleteParam> ids;
    String userId;
}
