/*
 * Immutable request that names a single product id to reserve.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class ReserveRequest {
    String productId;
}
