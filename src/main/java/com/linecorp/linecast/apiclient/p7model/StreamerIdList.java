/*
 * Immutable wrapper around a list of streamer id strings.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Value;

@Value
public class StreamerIdList {
    List<String> streamerIds;
}
