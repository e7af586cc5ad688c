/*
 * Immutable request body holding only an int user id.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class TestDeleteAccountRequest {
    private final int userId;
}
