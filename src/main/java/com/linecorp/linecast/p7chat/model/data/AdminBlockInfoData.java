/*
 * An immutable record of the acting user, the blocked user and a sentAt value.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class AdminBlockInfoData implements Serializable {
    User user;
    User blockedUser;
    Long sentAt;
}
