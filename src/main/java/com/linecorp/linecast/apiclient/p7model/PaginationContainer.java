/*
 * Immutable generic page pairing a data list with a next string.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Value;

@Value
public class PaginationContainer<T> {
    private final String next;
    private final List<T> data;
}
