/*
 * Immutable, serializable pair of a user ID and a profile image URL. The constructor sets both,
 * and Lombok adds the getters and value-based equals and hashCode.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PledgeFanTinyInfoView implements Serializable {

    private static final long serialVersionUID = 3341510990726898160L;

    @Getter
    private final String userId;
    @Getter
    private final String profileImageUrl;

    public PledgeFanTinyInfoView(String userId, String profileImageUrl) {
        this.userId = userId;
        this.profileImageUrl = profileImageUrl;
    }
}
