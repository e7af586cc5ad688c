/*
 * Immutable single-field request that holds an SNS type, set through the constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class DeleteSnsUserProfileRequest {
    private final String snsType;
}
