/*
 * Serializable comment record: room, comment, reply and user ids, text, recall infos, moderation
 * flags (NG word, blind, spam) and create and update times as longs.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CommentView implements Serializable {
    private static final long serialVersionUID = -3212267484453016295L;

    private String roomId;
    private String commentId;
    private String replyId;
    private String userId;
    private String text;
    private List<RecallInfo> recallInfos;
    private boolean hasNgWord;
    private Blind blind;
    private boolean spam;
    private long createDate;
    private long updateDate;
}
