/*
 * Immutable serializable pair of image strings; @Value makes both fields private final.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class Overview implements Serializable {
    String thumbnail;
    String small;
}
