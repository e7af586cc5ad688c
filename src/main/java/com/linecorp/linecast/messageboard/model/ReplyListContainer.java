/*
 * Serializable page of ReplyViewContainer entries with a count and flags for neighbouring pages;
 * every field can be changed through Lombok-generated setters.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ReplyListContainer implements Serializable {
    private static final long serialVersionUID = -1632030283224659791L;
    private int count;
    private boolean hasNext;
    private boolean hasPrev;
    private List<ReplyViewContainer> replyList;
}
