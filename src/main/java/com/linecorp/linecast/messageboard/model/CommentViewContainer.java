/*
 * Serializable bundle that joins one comment with its page of replies, its author's user view and
 * its like data. Lombok @Data generates the accessors.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class CommentViewContainer implements Serializable {
    private static final long serialVersionUID = -534484244205750562L;

    private CommentView comment;
    private ReplyListContainer replies;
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
