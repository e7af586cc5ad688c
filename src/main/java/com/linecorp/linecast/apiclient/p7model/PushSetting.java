/*
 * Immutable @Value set of push-notification flags, built through the all-args constructor in this
 * field order.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class PushSetting {

    private boolean allMessages;
    private boolean liveMessages;
    private boolean followMessages;
    private boolean announcementMessages;
    private boolean chatBoardMessages;
    private boolean privateMessages;
    private boolean archivedStreamMessages;
}
