/*
 * Immutable Lombok value pairing a package, a coin balance and a notification flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class PackageBalanceView {
    private final PackageView packageView;
    private final BillingBalance coinBalance;
    private final boolean inventoryNotification;
}
