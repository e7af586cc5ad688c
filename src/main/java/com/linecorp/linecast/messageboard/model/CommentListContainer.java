/*
 * Serializable page of comment containers, with a total, a count and flags for whether earlier and
 * later pages exist. Lombok @Data supplies its accessors.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CommentListContainer implements Serializable {
    private static final long serialVersionUID = -4447626637355754915L;

    private int total;
    private int count;
    private boolean hasNext;
    private boolean hasPrev;
    private List<CommentViewContainer> commentList;
}
