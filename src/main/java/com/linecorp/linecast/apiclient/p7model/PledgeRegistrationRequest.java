/*
 * Carries the title, target amount and timer sent to register a new pledge.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PledgeRegistrationRequest {
    private final String title;
    private final int targetAmount;
    private final long timer;
}
