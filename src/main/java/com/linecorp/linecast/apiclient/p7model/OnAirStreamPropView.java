/*
 * Immutable, serializable pair tying an on-air stream id to its access policy; Lombok's @Value
 * generates the constructor, getters and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;

import java.io.Serializable;

import lombok.Value;

@Value
public class OnAirStreamPropView implements Serializable {
    private static final long serialVersionUID = -1834965861522325252L;

    private final String onAirStreamId;
    private final AccessPolicy accessPolicy;
}
