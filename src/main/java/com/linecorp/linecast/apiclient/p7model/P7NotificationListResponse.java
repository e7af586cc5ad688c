/*
 * Notification list response: the immutable result pairs the unread count with the notification
 * items.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = false)
@ToString
public final class P7NotificationListResponse extends
        ResultContainer<P7NotificationListResponse.Result> {

    @Value
    public static class Result {
        private final int unreadCount;
        private final List<NotificationItem> notifications;
    }
}
