/*
 * Mutable serializable result whose failIds list holds one DeleteFailResultContainer per failed
 * entry.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;
import java.util.List;

/**
 * 삭제 실패 정보들
 */
@lombok.Data
public class DeleteResultContainer implements Serializable {
    private static final long serialVersionUID = -3019400963388550746L;
    /**
     * Null until set, since the field has no initializer.
     */
    private List<DeleteFailResultContainer> failIds;
}
