/*
 * Immutable serializable pair of heart and viewer counts; @Value makes the class final and
 * generates getters, equals and hashCode from both.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelProgramCountView implements Serializable {
    private static final long serialVersionUID = 8341820401928396870L;

    private final long heartCount;
    private final long viewerCount;

    public ChannelProgramCountView(long heartCount, long viewerCount) {
        this.heartCount = heartCount;
        this.viewerCount = viewerCount;
    }
}
