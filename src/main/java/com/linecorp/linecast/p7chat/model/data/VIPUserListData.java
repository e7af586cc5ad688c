/*
 * Immutable holder for a list of users plus the time it was sent. The list reference is stored as
 * given, not copied, so later changes to it show through here and alter equals and hashCode.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class VIPUserListData implements Serializable {
    private static final long serialVersionUID = 1442009431930688626L;

    @Getter private final List<User> userList;
    @Getter private final Long sentAt;

    public VIPUserListData(final List<User> userList, final Long sentAt) {
        this.userList = userList;
        this.sentAt = sentAt;
    }

}
