/*
 * Immutable view of the stream admin ids and two block flags involving the streamer.
 */
package com.linecorp.linecast.apiclient.model;

import java.util.List;

import lombok.Value;

@Value
public class StreamerManageInfoView {
    private final List<String> streamAdminIdList;
    private final boolean blockedByStreamer;
    private final boolean blockingStreamer;
}
