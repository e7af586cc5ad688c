/*
 * Response carrying only the unread notification count, wrapped in an immutable result.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = false)
@ToString
public final class P7NotificationNewCountResponse extends
        ResultContainer<P7NotificationNewCountResponse.Result> {

    @Value
    public static class Result {
        private final int unreadCount;
    }
}
