/*
 * Mutable serializable entry holding one comment id and one reply id; DeleteResultContainer
 * collects these in failIds.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

/**
 * 삭제 실패 정보들
 */
@lombok.Data
public class DeleteFailResultContainer implements Serializable {
    private static final long serialVersionUID = 5492950582855914325L;
    private String commentId;
    private String replyId;
}
