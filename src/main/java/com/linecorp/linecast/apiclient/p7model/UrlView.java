/*
 * Immutable wrapper around one URL string, with Lombok-generated accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class UrlView {
    private final String url;
}
