/*
 * Immutable @Value request with an all-args constructor and no setters.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class PushFollowingAlertRequest {

    private String streamerId;
    private boolean setting;
}
