/*
 * Immutable serializable channel summary of four strings, with Lombok generating getters and
 * field-by-field equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.ToString;
import lombok.Value;

@Value
@ToString
public class ChannelTinyView implements Serializable {
    private static final long serialVersionUID = 5234937043247421798L;

    private final String channelId;
    private final String coverImageUrl;
    private final String description;
    private final String name;

    /**
     * All four parameters are Strings, so swapping two in a call still compiles; the order is
     * channelId, coverImageUrl, description, name.
     */
    public ChannelTinyView(String channelId, String coverImageUrl, String description, String name) {
        this.channelId = channelId;
        this.coverImageUrl = coverImageUrl;
        this.description = description;
        this.name = name;
    }
}
