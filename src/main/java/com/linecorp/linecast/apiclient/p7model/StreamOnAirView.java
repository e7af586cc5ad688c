/*
 * Immutable live-stream result wrapping the streaming URL info, built through Lombok's
 * constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

/**
 * ライブ配信中
 */
@Data
public final class StreamOnAirView {
    private final StreamingUrlInfo urlInfo;
}
