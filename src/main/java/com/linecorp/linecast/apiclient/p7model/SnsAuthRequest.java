/*
 * Immutable request combining an SNS token and token secret with the SNS type, a SIM operator
 * string and an optional udid; Lombok generates getters, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class SnsAuthRequest {
    @Getter
    private final String token;
    @Getter
    private final String tokenSecret;
    @Getter
    private final SnsType snsType;
    @Getter
    private final String simOperator;
    /**
     * Only udid is marked nullable, although the constructor checks none of the other fields for
     * null either.
     */
    @Getter
    @Nullable
    private final String udid;

    public SnsAuthRequest(String token, String tokenSecret, SnsType snsType, String simOperator, @Nullable String udid) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.snsType = snsType;
        this.simOperator = simOperator;
        this.udid = udid;
    }
}
