/*
 * Bundles one reply's CommentView with a UserView and a LikeView, so each entry of a
 * ReplyListContainer's replyList is one serializable object.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

/**
 * reply, user, like
 */
@Data
public class ReplyViewContainer implements Serializable {
    private static final long serialVersionUID = -7471965659638799655L;
    private CommentView reply;
    private UserView user;
    private LikeView like;
}
