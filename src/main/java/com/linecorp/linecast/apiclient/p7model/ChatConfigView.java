/*
 * Immutable chat settings holder of a string-to-string map and three ints, set once through the
 * all-arguments constructor that Lombok @Value generates.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.HashMap;

import lombok.Value;

@Value
@SuppressWarnings("unused")
public class ChatConfigView {
    private final HashMap<String, String> fallbackMessages;
    private final int pingInterval;
    private final int connectRetryCount;
    private final int connectRetryInterval;
}
