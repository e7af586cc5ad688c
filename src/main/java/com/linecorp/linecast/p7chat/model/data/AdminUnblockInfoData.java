/*
 * An immutable record of the acting user, the unblocked user and a sentAt value.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class AdminUnblockInfoData implements Serializable {
    User user;
    User unblockedUser;
    Long sentAt;
}
