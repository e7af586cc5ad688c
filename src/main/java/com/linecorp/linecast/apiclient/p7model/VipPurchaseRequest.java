/*
 * Carries a single renewal flag, set through the Lombok-generated constructor and never changed
 * afterwards.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class VipPurchaseRequest {
    private final boolean renewal;
}
