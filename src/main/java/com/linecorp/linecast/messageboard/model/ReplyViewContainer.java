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

    /** Changes the like count by delta and marks the message liked when delta is positive. */
    public void addLike(int delta) {
        if (like == null) {
            like = new LikeView();
        }
        if (like.getLikeCounter() == null) {
            like.setLikeCounter(new LikeCounterView());
        }
        like.getLikeCounter().setCount(like.getLikeCounter().getCount() + delta);
        like.setLiked(delta > 0);
    }
}
