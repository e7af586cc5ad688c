/*
 * Immutable, serializable banner reply holding an id plus link and image addresses.
 */
package com.linecorp.linecast.apiclient.model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = false)
public class BannerResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = -2325742277268538137L;

    private final long id;
    private final String linkURL;
    private final String imageURL;
}
