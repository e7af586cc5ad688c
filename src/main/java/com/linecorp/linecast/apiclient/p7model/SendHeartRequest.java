/*
 * Immutable request pairing a stream id and a program id, either of which may be null, with a list
 * of long timestamps; Lombok generates getters, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SendHeartRequest {
    @Getter
    @Nullable
    private final String streamId;
    @Getter
    @Nullable
    private final String programId;
    /**
     * The list is stored by reference, so later changes by the caller show through the getter and
     * alter equality.
     */
    @Getter
    private final List<Long> timestamps;

    public SendHeartRequest(@Nullable String streamId, @Nullable String programId, List<Long> timestamps) {
        this.streamId = streamId;
        this.programId = programId;
        this.timestamps = timestamps;
    }
}
