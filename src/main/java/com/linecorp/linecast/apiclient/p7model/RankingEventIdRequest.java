/*
 * Immutable request body carrying a single ranking event id.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class RankingEventIdRequest {

    long eventId;
}
