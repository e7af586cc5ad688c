/*
 * Immutable request that sends a message to a stream and flags whether an inventory item is used.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class SendFlyingMessageRequest {
    String streamId;
    String message;
    boolean useInventoryItem;
}
