/*
 * Serializable pairing of a channel, program id and viewer count via @Data.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProgramView implements Serializable {

    private static final long serialVersionUID = -3575616805746841537L;

    private ChannelView channel;

    private String programId;

    /**
     * Primitive, so it reads 0 when unset.
     */
    private long viewerCount;
}
