/*
 * Mutable serializable record of a LIKE or UNLIKE by userId on a comment or reply, with recall
 * info, a likeSn and long create and update dates.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;
import java.util.List;

@lombok.Data
public class LikeResultContainer implements Serializable {

    private static final long serialVersionUID = 3050241063881468121L;

    public enum Type {
        LIKE, UNLIKE
    }

    private String roomId;
    private String commentId;
    private String replyId;
    private String userId;
    private int likeSn;
    private List<RecallInfo> recallInfos;
    /**
     * Null until set, since the field has no initializer.
     */
    private Type type;
    private long createDate;
    private long updateDate;
}
